/*
 * Picks the wizard's route after this first page: a connection-tree source type leads to the
 * owner's source page, any other type to its mapping page, and no page comes before it.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.gui.wizard.page.Command;

@SuppressWarnings("restriction")
class ExportStartPage extends Command {

	final SourceExportWizard owner;

	public ExportStartPage(SourceExportWizard owner) {
		super(owner.exportState, null);
		this.owner = owner;
	}

	@Override
	public IWizardPage getNextPage() {
		if (ExportSourceType.CONNECTION_TREE_ITEM.equals(owner.exportState.sourceType)) {
			return owner.sourcePage;
		}
		return owner.mappingPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

}
