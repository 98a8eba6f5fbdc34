/*
 * Checked exception for shell failures, holding only a message.
 */
package t3.utils.shell;

public class ShellException extends Exception {

    public ShellException(String message) {
        super(message);
    }
}
