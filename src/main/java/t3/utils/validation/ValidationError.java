/*
 * Base validation error holding the object it concerns, a severity and a message. The source is
 * the key used by lookups by source, and the message is also returned by toString.
 */
package t3.utils.validation;

public class ValidationError {

    private final Object source;
    private final Severity severity;
    private final String message;

    public Object getSource() {
        return source;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }

    protected ValidationError(Object source, Severity severity, String message) {
        this.source = source;
        this.severity = severity;
        this.message = message;
    }

}
