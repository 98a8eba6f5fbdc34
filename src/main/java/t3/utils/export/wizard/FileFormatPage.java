/*
 * Source page of ExportFormatWizard, with navigation overridden to follow the chosen format.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.wizard.page.ConnectionTreePage;

class FileFormatPage extends ConnectionTreePage {

    final ExportFormatWizard owner;

    FileFormatPage(ExportFormatWizard wizard, ExportWizardState wizardState, ExportFormat format) {
        super(wizardState, format);
        this.owner = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Excel, CSV and SQL continue to the file options page; every other format has no next
        // page.
        switch (owner.exportState.exportFormat) {
            case EXCEL:
            case CSV:
            case SQL:
                return owner.fileOptionsPage;
            default:
                return null;
        }

    }

    @Override
    public IWizardPage getPreviousPage() {
        // The starting page is the first page the wizard added, its format page.
        return owner.getStartingPage();
    }

}
