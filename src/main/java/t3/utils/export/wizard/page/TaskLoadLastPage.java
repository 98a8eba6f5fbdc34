package t3.utils.export.wizard.page;

import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Task load page shown as the last page, going back to the starting page.
 */
class TaskLoadLastPage extends TaskLoadPage {

	/**
	 * Kept only as a reference; the navigation below does not use it.
	 */
	final TaskPages sourceTable;

	TaskLoadLastPage (TaskPages sourceTable, Set taskTypes, Runnable onLoad) {
		super(taskTypes, onLoad);
		this.sourceTable = sourceTable;
	}

	/**
	 * No next page, so this page ends the wizard.
	 */
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Back returns to the wizard's starting page rather than the page shown before.
		return getWizard().getStartingPage();
	}

}
