/*
 * Strategy for opening a connection from its settings; any failure is thrown.
 */
package app.utils.connman.provider;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionInfo;

public interface ConnectionOpener {
	
	/**
	 * Opens a connection.
	 */
	public Connection open( final ConnectionInfo connectionInfo ) throws Throwable;

}
