/*
 * Export wizard for a list of sources given by the caller. It shows a single page without
 * Back/Next buttons, and whether it can finish depends only on that page.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.gui.wizard.page.ResourceType;

public class ListExportWizard extends BaseExportWizard {

    private ResourceType finalPage;

    public ListExportWizard(List sources) {
        exportState.sources = sources;
        // True only for exactly one batched source; an empty list stops at the size test before
        // get(0).
        exportState.singleSource = sources.size() == 1 && ((t3.utils.export.source.ExportSource) sources.get(0)).isBatched();
    }

    @Override
    public void addPages() {
        finalPage = new ResourceType(exportState);
        addWizardPage(finalPage);
    }

    @Override
    public boolean canFinish() {
        return finalPage.isPageComplete();
    }

    @Override
    public boolean needsPreviousAndNextButtons() {
        return false;
    }

}
