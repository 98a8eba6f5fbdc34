package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.ui.wizard.common.ExportSourceKind;
import t3.utils.export.ui.wizard.page.ExportFormatPage;

/**
 * First wizard page; where Next leads depends on the source kind in the model.
 */
@SuppressWarnings("restriction")
class ExportStartPage extends ExportFormatPage {

	final ExportWizard owner;

	public ExportStartPage(ExportWizard owner) {
		super(owner.model);
		this.owner = owner;
	}

	@Override
	public IWizardPage getNextPage() {
		// Connection tree exports skip the regular source page.
		if (owner.model.sourceKind.equals(ExportSourceKind.CONNECTION_TREE_ITEM)) {
			return owner.connectionTreePage;
		}
		return owner.sourcePage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Being the first page, there is nothing before it.
		return null;
	}

}
