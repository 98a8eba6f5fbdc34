/*
 * Final page of SourceExportWizard, with no next page and a Back target chosen by source type.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.gui.wizard.page.ResourceType;

class FinalSummaryPage extends ResourceType {

    final SourceExportWizard wizard;

    public FinalSummaryPage(SourceExportWizard wizard) {
        super(wizard.exportState);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Tree items return to the source page, and aggregate and find queries return to the
        // mapping page. Any other type gets null, so there is no page to go back to.
        switch (wizard.exportState.sourceType) {
            case CONNECTION_TREE_ITEM:
                return wizard.sourcePage;
            case AGGREGATE_QUERY:
            case FIND_QUERY:
                return wizard.mappingPage;
            default:
                return null;
        }
    }
}
