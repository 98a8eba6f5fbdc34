/*
 * Opens a connection by sending the connection manager a CONNECT request and waiting for the
 * result. Any error the manager logged during the request becomes a thrown failure.
 */
package app.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection;
import app.utils.connman.RequestType;
import app.utils.connman.ConnectionInfo;

/**
 * Opens connections through the connection manager.
 */
public class ManagedOpener implements ConnectionOpener {
	
	private final ConnectionManager connectionManager;

	public ManagedOpener( final ConnectionManager connectionManager ) {
		this.connectionManager = connectionManager;
	}

	
	@Override
	public Connection open( final ConnectionInfo connectionInfo ) throws Throwable {

		// Fresh for each call, so failures from one open never carry over into another.
		AtomicReference< Throwable > failureRef = new AtomicReference<>();
		
		final Connection connection = connectionManager
				.request( connectionInfo, RequestType.CONNECT,
						new FailureCapture( this, failureRef ) )
				.get();
		
		Throwable t = failureRef.get();

		// A logged error wins over the returned connection; the last one captured is thrown
		// instead.
		if ( null != t ) {
			throw t;
		}

		return connection;
	}
	
}
