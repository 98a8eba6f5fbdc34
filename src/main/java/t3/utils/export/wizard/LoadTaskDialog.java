/*
 * Modal dialog that lists saved tasks of a single type in a LoadTaskPanel and returns one for
 * loading. The panel's selection callback keeps selectedItem and the Load button's enabled state
 * in step. Either the Load button or the panel's own load action calls load(), which closes with
 * OK only after the chosen task's prepareLoad succeeds. The caller reads getSelectedItem once the
 * dialog returns. The selection callback reads loadButton, which is assigned later in
 * createButtonsForButtonBar, so it relies on selections arriving after the button bar is built.
 */
package t3.utils.export.wizard;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.widgets.ButtonFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.ReadOnlyCheck;
import app.task.ui.TaskType;
import t3.utils.Platform;
import t3.utils.export.wizard.pages.options.LoadTaskPanel;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class LoadTaskDialog extends TrayDialog {

	/**
	 * Null unless exactly one task is selected; load() is a no-op while it is null.
	 */
	private ReadOnlyCheck selectedItem;
	private final TaskType taskType;
	private Button loadButton;

	public LoadTaskDialog (Shell parentShell, TaskType taskType) {
		super(parentShell);
		this.taskType = taskType;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(LayoutBuilder.create().margins(0, 0).build());
		dialogArea.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		// Header panel
		createHeader(dialogArea);

		// Loading needs exactly one selected task that is neither invalid nor unsupported; for
		// example, two selected rows clear selectedItem and disable Load.
		Consumer<List<ReadOnlyCheck>> acc = (selected) -> {
			if (selected.size() != 1) {
				selectedItem = null;
				loadButton.setEnabled(false);
			} else {
				selectedItem = selected.get(0);
				loadButton.setEnabled(!selectedItem.isInvalid() && !selectedItem.isUnsupported());
			}
		};

		Composite listArea = new Composite(dialogArea, SWT.NONE);
		listArea.setLayout(LayoutBuilder.createDefault().extendedMargins(15,15,0,6).build());
		// The 400 pixel height hint sets the list area's preferred height, while FILL and grab let
		// it grow when the dialog is resized.
		listArea.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 400).build());
		// The panel reports selection changes through acc and gets load as a second way to trigger
		// loading; Set.of rejects null, so taskType must be set.
		new LoadTaskPanel(listArea, acc, this::load, Set.of(taskType));
		return dialogArea;

	}

	private void createHeader(Composite parent) {

		Composite headerArea = new Composite(parent, SWT.NONE);
		headerArea.setLayout(LayoutBuilder.create().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 9).spacing(0, 0).build());
		headerArea.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		Composite header = new Composite(headerArea, SWT.NONE);
		header.setLayout(LayoutBuilder.create().numColumns(1).extendedMargins(14,14,16,15).spacing(0, 3).build());
		header.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		Label title = new Label(header, SWT.LEFT);
		title.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		title.setText(LoadTaskPanel.getTitle());
		title.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());

		CLabel description = new CLabel(header, SWT.NONE);
		description.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		description.setText(LoadTaskPanel.buildMessage(Set.of(taskType)));
		description.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());

		WidgetUtils.decorateHeader(headerArea);

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		GridLayout gridLayout = (GridLayout) parent.getLayout();
		// JFace's createButton adds a column for each button it makes, but the factory-built Load
		// button does not, so one column is added here by hand to keep the row on one line.
		gridLayout.numColumns = gridLayout.numColumns + 1;

		final ButtonFactory buttonFactory = WidgetFactory.button(SWT.PUSH)
				.text("Load")
				.font(JFaceResources.getDialogFont())
				.data(SWT.NULL)
				.onSelect(event -> load());

		// Windows puts Load before Cancel; other platforms put it after Cancel.
		if (Platform.isWindows()) {
			loadButton = (Button)buttonFactory.create(parent);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			loadButton = (Button)buttonFactory.create(parent);
		}

		Shell shell = parent.getShell();
		if (shell != null) {
			// Enter in the dialog triggers Load.
			shell.setDefaultButton(loadButton);
		}

		// Gives the factory-made button the same width and layout data that createButton gives
		// Cancel.
		setButtonLayoutData(loadButton);

	}

	/**
	 * Leaves the dialog open when nothing is selected or when prepareLoad returns false.
	 */
	private void load() {
		if (selectedItem != null && selectedItem.prepareLoad()) {
			setReturnCode(OK);
			close();
		}
	}

	protected boolean isResizable() {
		return true;
	}

	/**
	 * This is not null if exactly one task is selected
	 *
	 * @return The selected task meta data
	 */
	public ReadOnlyCheck getSelectedItem() {
		return selectedItem;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Load task");
	}

}
