package t3.utils.errors;

/**
 * A shell statement that could not be read as a query (its filter, projection or options are not
 * valid JSON, or its form is not one the visual query builder knows). The message says why and is
 * shown to the user.
 */
public class QueryParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
