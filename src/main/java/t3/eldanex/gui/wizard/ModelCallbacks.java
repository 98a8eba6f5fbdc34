package t3.eldanex.gui.wizard;

/**
 * The callback implementation used by the wizard. It basically forwards the actions to the corresponding wizard instance.
 *
 */
class ModelCallbacks implements WizardCallbacks {
    /**
     * Navigation requests from the page views all go to the model's dialog, so a view never
     * touches the dialog directly.
     */
    final WizardModel model;

    ModelCallbacks(WizardModel model) {
        this.model = model;
    }

    @Override
    public void refresh() {
        model.refresh();
    }

    @Override
    public void goNext() {
        // Finishes instead of advancing when the current page's data already resolves to a final
        // state; a null state advances.
        if (model.getCurrentState() != null && model.getCurrentState().isFinalState()) {
            this.model.dialog.finishWizard();
        } else {
            this.model.dialog.goNext();
        }
    }

    @Override
    public void cancel() {
        this.model.dialog.cancelWizard();
    }
}
