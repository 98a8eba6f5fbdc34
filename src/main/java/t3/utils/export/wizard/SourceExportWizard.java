/*
 * Export wizard built from a start page, a source selection page, an options page and, unless ROBO
 * is on, a final summary page. Each page finds its neighbours through this class's fields and
 * getFinalPage.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.FeatureFlags;
import t3.utils.export.gui.wizard.page.Command;
import t3.utils.export.wizard.page.ConnectionTreePage;
import t3.utils.export.gui.wizard.page.DocumentValue;
import t3.utils.export.gui.wizard.page.ResourceType;

public class SourceExportWizard extends BaseExportWizard {

    Command formatPage;
    ConnectionTreePage sourcePage;
    DocumentValue mappingPage;
    private ResourceType finalPage;

    @Override
    public void addPages() {

        formatPage = new ExportStartPage(this);
        addWizardPage(formatPage);

        sourcePage = new SourceSelectionPage(this);
        addWizardPage(sourcePage);

        // Built even under ROBO but only registered without it. getFinalPage then returns null, so
        // the pages that point at it have no next page.
        finalPage = new FinalSummaryPage(this);

        if (!FeatureFlags.ROBO.isEnabled()) {
            addWizardPage(finalPage);
        }

        mappingPage = new SourceOptionsPage(this);
        addWizardPage(mappingPage);
    }

    @Override
    public boolean canFinish() {
        if (FeatureFlags.ROBO.isEnabled()) {
            // Under ROBO there is no final page, so finishing depends only on the start page
            // having no errors.
            return !formatPage.hasErrors();
        }

        return finalPage.isPageComplete();
    }

    public List getSources() {
        return exportState.sources;
    }

    final ResourceType getFinalPage() {
        if (FeatureFlags.ROBO.isEnabled()) {
            return null;
        }

        return finalPage;
    }

}
