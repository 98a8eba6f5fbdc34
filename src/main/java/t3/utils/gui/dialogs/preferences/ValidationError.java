package t3.utils.gui.dialogs.preferences;

/**
 * Why a preference page cannot be saved: a title and message for the user, and how to take
 * the user to the field at fault.
 */
public final class ValidationError {

    private final String title;
    private final String message;
    private final Runnable focus;

    public ValidationError(String title, String message, Runnable focus) {
        this.title = title;
        this.message = message;
        this.focus = focus;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** Puts the focus on the field at fault. */
    public void focus() {
        if (focus != null) {
            focus.run();
        }
    }
}
