package t3.utils.export.widgets;

/**
 * The actions to perform when confirming a prompt
 */
public interface ConfirmActions {

    /**
     * Called when the prompt is accepted; onCancel covers the other answer.
     */
    void onConfirm();

    void onCancel();
}
