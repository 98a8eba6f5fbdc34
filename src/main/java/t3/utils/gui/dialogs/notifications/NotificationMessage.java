package t3.utils.gui.dialogs.notifications;

import java.util.function.IntConsumer;

/**
 * An in-app notification: kind, title, text and an optional action button. A survey
 * notification also offers the scores 0 to 10 and hands the chosen one on.
 */
public final class NotificationMessage {

    final DialogType type;
    final String title;
    final String text;
    final String actionLabel;
    final Runnable action;
    final IntConsumer scoreHandler;
    boolean dismissible;

    public NotificationMessage(DialogType type, String title, String text, String actionLabel, Runnable action) {
        this(type, title, text, actionLabel, action, false, null);
    }

    public NotificationMessage(DialogType type, String title, String text, String actionLabel, Runnable action,
            boolean dismissible) {
        this(type, title, text, actionLabel, action, dismissible, null);
    }

    public NotificationMessage(DialogType type, String title, String text, String actionLabel, Runnable action,
            boolean dismissible, IntConsumer scoreHandler) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.actionLabel = actionLabel;
        this.action = action;
        this.dismissible = dismissible;
        this.scoreHandler = scoreHandler;
    }

    /** A dismissible notification has a close button; closing it counts as dismissing. */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }
}
