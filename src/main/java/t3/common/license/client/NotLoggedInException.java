package t3.common.license.client;

/**
 * Raised when a licence-server request needs the signed-in account and nobody is signed in.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
        super("Not signed in");
    }
}
