/*
 * Options page of SourceExportWizard. Next goes to the final page, or to no page under ROBO, and
 * Back skips the selection page and goes straight to the start page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.gui.wizard.page.DocumentValue;

class SourceOptionsPage extends DocumentValue {

    final SourceExportWizard wizard;

    public SourceOptionsPage(SourceExportWizard wizard) {
        super(wizard.exportState);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.getFinalPage();
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }
}
