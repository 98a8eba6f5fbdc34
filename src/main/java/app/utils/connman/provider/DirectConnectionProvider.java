/*
 * Wraps a connection that is already open and hands it out unchanged, without connecting, counting
 * users or closing it.
 */
package app.utils.connman.provider;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.session.ConnectionSession;

/**
 * Provides an already open connection as is.
 */
public class DirectConnectionProvider implements ConnectionSession {
	
	private final Connection connection;
	
	public DirectConnectionProvider( final Connection connection ) {
		this.connection = connection;
	}
	
	@Override
	public Connection getConnection() throws ConnectionException {
		return connection;
	}

	/**
	 * Does nothing, so the wrapped connection stays open however often it is released.
	 */
	@Override
	public void release() {
		// noop.
	}

	@Override
	public ConnectionInfo getConnectionInfo() {
		return connection.getConnectionInfo();
	}
	

}
