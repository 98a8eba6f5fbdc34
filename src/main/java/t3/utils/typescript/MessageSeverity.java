/*
 * Severity of a script message, each constant paired with its display text; fromText maps text
 * back.
 */
package t3.utils.typescript;

public enum MessageSeverity
{
    WARNING("Warning"),
    ERROR("Error"),
    MESSAGE("Message");

    MessageSeverity(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Unknown text falls back to WARNING; null text throws NullPointerException from the string
     * switch.
     */
    public static MessageSeverity fromText(String text)
    {
        switch (text)
        {
            case "Warning":
                return WARNING;
            case "Error":
                return ERROR;
            case "Message":
                return MESSAGE;
            default:
                return WARNING;
        }
    }

    private final String text;
}
