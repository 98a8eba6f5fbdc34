/*
 * A common frame for the update dialogs: a header with a title and a description line, above a
 * read-only scrolling text that holds the message. Subclasses supply the title and description
 * through the abstract hooks and add their own buttons. The title is used both for the window
 * caption and for the header. The update manager and message are protected fields, read by
 * subclasses and by their button listeners.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.online.updates.UpdateManager;

public abstract class UpdateDialogBase extends TrayDialog {

	protected UpdateManager updateManager;
	protected String        message;

	//*****************************************************************************************************************************
	public UpdateDialogBase(UpdateManager updateManager, String message) {
		// A null parent shell makes the dialog a top-level window.
		super((Shell) null);
		this.updateManager = updateManager;
		this.message = message;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = getShell();
		shell.setText(getTitle());
		// Zero shell margins let the content start at the window edge.
		shell.setLayout(LayoutBuilder.create()
			.margins(0, 0)
			.build());

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.create()
			.margins(0, 0)
			.build());
		composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		// Creation order sets display order, so the header appears above the message area.
		createHeader(composite);
		createMessageArea(composite);
		return composite;
	}

	private void createMessageArea(Composite parent) {
		Composite messagePanel = new Composite(parent, SWT.NONE);
		//Set the left and right margin
		messagePanel.setLayout(LayoutBuilder.create()
			.margins(15, 0)
			.extendedMargins(0, 0, 0, 6)
			.build());
		messagePanel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		// Border, vertical scrollbar, multiple lines and wrapping make long messages wrap to the
		// dialog width and scroll vertically instead of widening the dialog.
		Text text = new Text(messagePanel, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		text.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		text.setEditable(false);
		// message is shown as given and must be non-null, since SWT's Text.setText rejects null.
		text.setText(message);
		WidgetUtils.applyStyle(parent);
	}

	/**
	 * Public, so the button listeners can close the dialog with the result they stand for.
	 */
	@Override
	public void setReturnCode(int code) {
		super.setReturnCode(code);
	}

	/**
	 * Read twice per dialog, once for the shell caption and once for the header label.
	 */
	protected abstract String getTitle();

	/**
	 * Shown on the second header line, under the title.
	 */
	protected abstract String getDescription();

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Builds a header panel of two stacked labels, the title and then the description, each in its
	 * own font from FontCache. getTitle and getDescription are called here during create, so any
	 * subclass state they use must already be set by then.
	 */
	protected void createHeader(Composite composite) {
		Composite header = new Composite(composite, SWT.NONE);
		header.setLayout(LayoutBuilder.create()
			.margins(0, 0)
			.extendedMargins(0, 0, 0, 9)
			.spacing(0, 0)
			.build());
		header.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		Composite titles = new Composite(header, SWT.NONE);
		titles.setLayout(LayoutBuilder.create()
			.numColumns(1)
			.extendedMargins(14, 14, 16, 15)
			.spacing(0, 3)
			.build());
		titles.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		Label titleLabel = new Label(titles, SWT.NONE);
		titleLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		titleLabel.setText(getTitle());
		titleLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());

		Label descriptionLabel = new Label(titles, SWT.NONE);
		descriptionLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		descriptionLabel.setText(getDescription());
		descriptionLabel.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
		WidgetUtils.applyStyle(header);
	}

}
