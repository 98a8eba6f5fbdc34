package t3.utils.export.importunit;

/**
 * One problem found in an import unit's settings before it runs: a short title and the message
 * telling the user what to change. validate collects them all so they can be shown together.
 */
public class ValidationIssue {

    private final String title;
    private final String message;

    public ValidationIssue(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return title + ": " + message;
    }
}
