package t3.eldanex.gui.messages;

/**
 * Builds a message: INFO and not dismissible unless told otherwise.
 */
public final class MessageBuilder {
    private final MessageId id;
    private final String text;
    private Severity severity = Severity.INFO;
    private boolean dismissible;

    public MessageBuilder(MessageId id, String text) {
        this.id = id;
        this.text = text;
    }

    public MessageBuilder severity(Severity severity) {
        this.severity = severity;
        return this;
    }

    public MessageBuilder dismissible() {
        this.dismissible = true;
        return this;
    }

    public Message build() {
        return new Message(id, text, severity, dismissible);
    }
}
