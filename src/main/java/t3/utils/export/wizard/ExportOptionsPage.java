/*
 * Mapping page of ExportFormatWizard whose navigation follows the wizard's state rather than page
 * order.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.gui.wizard.page.DocumentValue;

class ExportOptionsPage extends DocumentValue {

    final ExportFormatWizard owner;

    ExportOptionsPage(ExportFormatWizard wizard, ExportWizardState wizardState) {
        super(wizardState);
        this.owner = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // CSV, SQL and Excel go on to the file options page. For other formats null means there is
        // no next page, so this page ends the flow.
        if (owner.exportState.exportFormat == ExportFormat.CSV
                || owner.exportState.exportFormat == ExportFormat.SQL
                || owner.exportState.exportFormat == ExportFormat.EXCEL) {
            return owner.fileOptionsPage;
        } else {
            return null;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        return owner.formatPage;
    }

}
