package t3.veltavio.config;

import app.utils.connman.ClientSettings;

/**
 * A saved SQL server entry as the main window sees it when it opens a connection: the settings
 * SqlConnectionManager keeps, handed to the connection manager and its progress dialog.
 */
public interface SqlConnectionInfo extends ClientSettings {
}
