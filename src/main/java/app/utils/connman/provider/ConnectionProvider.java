package app.utils.connman.provider;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;

/**
 * Provides a connection to a data source, which callers release when done.
 */
public interface ConnectionProvider {
	
	/**
	 * Gets the connection info of the connection this provider provides.
	 */
	public ConnectionInfo getConnectionInfo();
	
	/**
	 * Gets the connection this provider provides.
	 * 
	 * DO NOT CLOSE.
	 * 
	 * @throws ConnectionException on failure to connect to the data source.
	 */
	public Connection getConnection() throws ConnectionException;
		
	/**
	 * Releases the connection back to the provider. Only call if getConnection
	 * succeeded.
	 */
	public void release();

}
