package t3.eldanex.gui.messages;

/**
 * One message for a message bar. The text may hold links (&lt;a href="..."&gt;); an action link
 * (scheme ending in "-action") is handed to the bar's action listener, any other opens in the
 * browser.
 */
public final class Message {
    private final MessageId id;
    private final String text;
    private final Severity severity;
    private final boolean dismissible;

    Message(MessageId id, String text, Severity severity, boolean dismissible) {
        this.id = id;
        this.text = text;
        this.severity = severity;
        this.dismissible = dismissible;
    }

    public MessageId getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Severity getSeverity() {
        return severity;
    }

    public boolean isDismissible() {
        return dismissible;
    }
}
