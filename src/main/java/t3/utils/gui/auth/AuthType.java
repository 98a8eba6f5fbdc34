package t3.utils.gui.auth;

/**
 * The kind of sign-in a password is asked for; it names the user field of the password dialog.
 */
public enum AuthType {
    KERBEROS("Principal:");

    private final String userLabel;

    AuthType(String userLabel) {
        this.userLabel = userLabel;
    }

    public String getUserLabel() {
        return userLabel;
    }
}
