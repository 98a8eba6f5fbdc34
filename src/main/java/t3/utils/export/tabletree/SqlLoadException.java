/*
 * Checked exception that keeps a message together with its cause.
 */
package t3.utils.export.tabletree;

public class SqlLoadException extends Exception {
    public SqlLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
