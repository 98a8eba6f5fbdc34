package t3.utils.sql.parser.errors;

/**
 * SQL text that parsed but cannot be run as asked (several statements where one is needed, a
 * statement kind that has no MongoDB form...).
 */
public class SqlQueryException extends RuntimeException {

    public SqlQueryException(String message) {
        super(message);
    }
}
