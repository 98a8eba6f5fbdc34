package t3.utils.settings.connection;

import t3.utils.properties.AppSettings;

/**
 * Preferences of the connection tree, kept with the application settings.
 */
public final class ConnectionTreeSettings {

    static final String OPEN_TAB_ON_CONNECT = "connectionTree.openTabOnConnect";

    private static final ConnectionTreeSettings INSTANCE = new ConnectionTreeSettings();

    private ConnectionTreeSettings() {
    }

    public static ConnectionTreeSettings getInstance() {
        return INSTANCE;
    }

    /** Whether a newly opened connection gets its default tab right away (on by default). */
    public boolean isOpenTabOnConnect() {
        return AppSettings.getInstance().getPreferences().getBoolean(OPEN_TAB_ON_CONNECT, true);
    }
}
