package t3.eldanex.gui.wizard;

/**
 * A collection of callbacks available to the views (<code>WizardPage</code>).
 *
 */
public interface WizardCallbacks {
    /**
     * To be called if the model has been updated, refresh can be called to update the button and title.
     */
    void refresh();

    /**
     * Navigates to the next state (or ends if this is the final state upon which the wizard will be completed). This is usually invoked by the "Next" button.
     */
    void goNext();

    /**
     * Cancels the wizard. This will never move to the next page and the result model passed to the wizard model will remain unmodified. This is usually
     * invoked by the "Cancel" button.
     */
    void cancel();
}
