package t3.eldanex.gui.messages;

/**
 * How much a message matters; the bar orders and colours messages by it, most severe first.
 */
public enum Severity {
    ERROR,
    WARNING,
    INFO,
    HINT
}
