package t3.utils.docsview.editor;

/**
 * What a value editor made of its text: the value, or the message telling why the text is not a
 * value of the editor's type (then the value is null).
 */
public final class ValidationResult {

    private final Object value;
    private final String errorMessage;

    private ValidationResult(Object value, String errorMessage) {
        this.value = value;
        this.errorMessage = errorMessage;
    }

    public static ValidationResult valid(Object value) {
        return new ValidationResult(value, null);
    }

    public static ValidationResult invalid(String message) {
        return new ValidationResult(null, message);
    }

    public Object getValue() {
        return value;
    }

    /** Null when the text is valid. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
