package t3.sharing.providers.credentials;

import app.utils.connman.Connection;

/**
 * How much of a connection's credentials goes along when it is shared. Applied to the copy that is
 * about to be sent, so the connection kept on this computer keeps whatever it stores.
 */
public enum ResourceChangeFunction {
    DO_NOT_COPY("Do not copy user name or password", false, false),
    COPY_USERNAME("Copy user name only", true, false),
    COPY_USERNAME_AND_PASSWORD("Copy user name and password", true, true);

    private final String connectionDisplayString;
    private final boolean keepUsername;
    private final boolean keepPassword;

    ResourceChangeFunction(String connectionDisplayString, boolean keepUsername, boolean keepPassword) {
        this.connectionDisplayString = connectionDisplayString;
        this.keepUsername = keepUsername;
        this.keepPassword = keepPassword;
    }

    public String getConnectionDisplayString() {
        return connectionDisplayString;
    }

    /**
     * Drops the credentials this choice does not carry over. Only MongoDB connections hold them
     * here; any other shared item is left as it is.
     */
    public void apply(Object item) {
        if (item instanceof Connection connection) {
            if (!keepUsername) {
                connection.setUserName(null);
            }
            if (!keepPassword) {
                connection.setPassword(null);
            }
        }
    }
}
