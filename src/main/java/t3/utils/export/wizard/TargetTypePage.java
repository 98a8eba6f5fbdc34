/*
 * First page of ExportFormatWizard, so it has no previous page; Next branches on the source type
 * held in the shared state.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.gui.wizard.page.Command;

class TargetTypePage extends Command {

    final ExportFormatWizard owner;

    TargetTypePage(ExportFormatWizard wizard, final ExportWizardState wizardState, ExportFormat format) {
        super(wizardState, format);
        this.owner = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Tree items go to the source page and every other source type to the mapping page,
        // matching what FileOptionsPage does on Back.
        if (owner.exportState.sourceType.equals(ExportSourceType.CONNECTION_TREE_ITEM)) {
            return owner.sourcePage;
        } else {
            return owner.mappingPage;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

}
