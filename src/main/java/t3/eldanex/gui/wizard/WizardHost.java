/*
 * Feeds the shared wizard configuration from WizardModel: it registers the model's pages, starts
 * at the page at the head of history, and takes the title from the model. Finishing is allowed
 * only when the current resolved state is final, and it then stores that state and the current
 * page's data as the model's result.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.gui.wizard.ShareApiConfig;

/**
 * Thin wrapper between wizard model and wizard dialog.
 *
 */
class WizardHost extends ShareApiConfig {
    final WizardModel model;

    WizardHost(WizardModel model) {
        this.model = model;
    }

    @Override
    public void addPages() {
        this.model.pages.values().forEach(this::registerPage);
    }

    @Override
    public IWizardPage getStartingPage() {
        // Relies on history holding an entry, which shouldOpenDialog adds before the dialog is
        // opened.
        return (IWizardPage) this.model.pages.get(this.model.history.get(0));
    }

    @Override
    public String getWindowTitle() {
        return this.model.title;
    }

    @Override
    public boolean canFinish() {
        WizardState state = this.model.getCurrentState();
        if (state == null) {
            return false;
        }
        if (!state.isFinalState()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean performFinish() {
        WizardState state = this.model.getCurrentState();
        if (state == null) {
            return false;
        }
        if (!state.isFinalState()) {
            return false;
        }

        // The cast holds because states come from the enum class given as startState.
        this.model.resultState = (Enum) state;

        ModelPage finalPage = (ModelPage) this.model.pages.get(this.model.history.get(0));
        // resultModel is the page's own data object, so the following saveData writes the latest
        // input straight into the result.
        this.model.resultModel = finalPage.data;
        finalPage.view.saveData(this.model.resultModel);

        return true;
    }
}
