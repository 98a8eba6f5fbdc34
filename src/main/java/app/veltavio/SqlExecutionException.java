package app.veltavio;

public class SqlExecutionException extends RuntimeException {

    public SqlExecutionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * The message names the statement, the cause's message and then the given detail text.
     */
    public SqlExecutionException(String statement, String msg, Throwable cause) {
        // cause must be non-null because its message is read here. The text reads "Unable to
        // execute <statement>: <cause message>", a blank line, then msg.
        super(String.format("Unable to execute %s: %s\n\n%s", statement, cause.getMessage(), msg), cause);
    }

    public SqlExecutionException(String msg) {
        super(msg);
    }
}
