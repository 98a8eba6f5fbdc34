/*
 * Single-source export wizard that takes its source options from the caller. It shows the source
 * page, plus an options page unless the ROBO flag is on.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.FeatureFlags;
import t3.utils.export.wizard.pages.options.ExportFeatureFlags;
import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.gui.wizard.page.ResourceType;

public class DatabaseExportWizard extends BaseExportWizard {

    private ResourceType optionsPage;

    public DatabaseExportWizard(ExportFeatureFlags listWizard) {
        exportState.sourceOptions = listWizard;
        exportState.singleSource = true;
    }

    @Override
    public void addPages() {
        addWizardPage(new ExportSourcePage(exportState));

        if (!FeatureFlags.ROBO.isEnabled()) {
            optionsPage = new ResourceType(exportState);
            addWizardPage(optionsPage);
        }
    }

    @Override
    public boolean canFinish() {
        // With ROBO on, no options page is created and optionsPage stays null, so this check must
        // come before the field is read.
        if (FeatureFlags.ROBO.isEnabled()) {
            return true;
        }

        return optionsPage.isPageComplete();
    }

    public List getSourceList() {
        return exportState.sources;
    }

}
