/*
 * Opens a connection through the shared connection pool. Errors the pool reports and any exception
 * it throws are gathered into one ConnectionErrors, whose combined exception is thrown unless it
 * reports success.
 */
package app.utils.connman.provider;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionErrors;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Connection opener that gets from the connection pool.
 */
public class PoolOpener implements ConnectionOpener {

	@Override
	public Connection open( final ConnectionInfo connectionInfo ) throws Throwable {
		final ConnectionErrors errors = new ConnectionErrors();
		Connection connection = null;
		
		try {
			connection = ConnectionPool.getInstance()
					.connect( connectionInfo,  errors );
		} catch (Exception e) {
			// Only Exception is caught; an Error propagates unwrapped.
			errors.addError( e );
		}

		if ( ! errors.isSuccessful() ) {
			throw errors.toException();
		}
		
		return connection;
	}
	
}
