/*
 * Selection page of SourceExportWizard. Next leads to the final page, which is null under ROBO so
 * no page follows. Back goes to the wizard's first added page, the start page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnectionTreePage;

/**
 * Page for when selecting from the connections tree
 */
class SourceSelectionPage extends ConnectionTreePage {

    final SourceExportWizard wizard2;

    public SourceSelectionPage(SourceExportWizard wizard) {
        super(wizard.exportState);
        this.wizard2 = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard2.getFinalPage();
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard2.getStartingPage();
    }

}
