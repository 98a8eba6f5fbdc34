/*
 * Wizard page that lists saved tasks of the given types in a LoadTaskPanel and records which one
 * the user picked. The panel's selection callback keeps selectedItem set for exactly one selection
 * and refreshes the wizard buttons. The onLoad runnable is passed straight to the panel as its
 * load action. Callers read getSelectedItem to find the task to load.
 */
package t3.utils.export.wizard.page;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.tasks.ReadOnlyCheck;
import t3.utils.export.wizard.pages.options.LoadTaskPanel;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Wizard page listing saved tasks of the given types to load one of them.
 */
@SuppressWarnings("restriction")
public class TaskLoadPage extends BaseWizardPage {

	/**
	 * Untyped set passed unchanged to both the description builder and the panel.
	 */
	private Set taskTypes;
	private ReadOnlyCheck selectedItem;
	private Runnable onLoad;
	
	public TaskLoadPage(Set taskTypes, Runnable onLoad) {
		super("load_page");
		setTitle(LoadTaskPanel.getTitle());
		setDescription(LoadTaskPanel.buildMessage(taskTypes));
		this.taskTypes = taskTypes;
		this.onLoad = onLoad;
	}

	@Override
	public void createPageContent(Composite parent) {

		getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
		parent.setLayout(LayoutBuilder.create().margins(0, 0).build());

		createPageHeader(parent, getTitle(), getDescription());

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(LayoutBuilder.create().extendedMargins(15,15,0,6).spacing(SWT.DEFAULT, 10).build());
		container.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		@SuppressWarnings("unchecked")
		Consumer<List<ReadOnlyCheck>> acc = (selected) -> {
			if (selected.size() != 1) {
				selectedItem = null;
			} else {
				selectedItem = selected.get(0);
			}
			getWizard().getContainer().updateButtons();
		};

		new LoadTaskPanel(container, acc, onLoad, taskTypes);

		// The outer parent, not the inner container, becomes the page's control.
		setControl(parent);

	}

	/**
	 * Null unless exactly one task is selected.
	 */
	public ReadOnlyCheck getSelectedItem() {
		return selectedItem;
	}

}
