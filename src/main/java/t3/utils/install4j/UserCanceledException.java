package t3.utils.install4j;

/**
 * The user cancelled an installer dialog.
 */
public class UserCanceledException extends Exception {

    public UserCanceledException(String message) {
        super(message);
    }
}
