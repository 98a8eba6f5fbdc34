/*
 * Last page of ExportFormatWizard. The three flags pass straight to the base page, and Back
 * retraces the route TargetTypePage took forward.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.options.FetchOptions;
import t3.eldanex.gui.options.pages.RestoreJob;
import t3.utils.export.gui.wizard.options.ExportSourceType;

class FileOptionsPage extends RestoreJob {

    final ExportFormatWizard owner;

    FileOptionsPage(ExportFormatWizard wizard, FetchOptions options, boolean flag1, boolean flag2, boolean flag3) {
        super(options, flag1, flag2, flag3);

        owner = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Tree-item sources came through the source page; all other source types came through the
        // mapping page.
        if (owner.exportState.sourceType.equals(ExportSourceType.CONNECTION_TREE_ITEM)) {
            return owner.sourcePage;
        } else {
            return owner.mappingPage;
        }
    }

}
