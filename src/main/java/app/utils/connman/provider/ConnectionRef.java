package app.utils.connman.provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

import t3.utils.LicenseChecker;
import t3.utils.NamedThread;
import app.utils.connman.Connection;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.session.ConnectionSession;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Holds a reference to a single, cached connection, which is closed once it
 * has had no users for a few seconds.
 */
public final class ConnectionRef implements ConnectionSession {
		
	/**
	 * A single thread runs the delayed disconnects one at a time.
	 */
	private static final ScheduledExecutorService disconnectExecutor = Executors.newSingleThreadScheduledExecutor(
			NamedThread.factory("CachedConnectionProvider disconnection thread") );
	
	static {
		LicenseChecker.addShutdownHook( disconnectExecutor::shutdown );
	}
	
	final private ConnectionInfo connectionInfo;
	final private ConnectionOpener opener;
	private Connection connection;
	private volatile Throwable failure;
	
	/**
	 * Counts successful getConnection calls that have not yet been released. It is guarded by this
	 * object's lock.
	 */
	private int userCount = 0;

	public ConnectionRef(
			final ConnectionInfo connectionInfo,
			final ConnectionOpener opener ) {

		Validate.notNull( connectionInfo, "connectionInfo must not be null" );

		this.connectionInfo = connectionInfo;
		this.opener = opener;
		
	}
	

	@Override
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
	/**
	 * Gets a tracked connection, if the data source is online. This may take
	 * seconds to respond if the data source is offline.
	 */
	@Override
	synchronized public Connection3 getConnection() throws ConnectionException {

		// Opens lazily. After an idle disconnect, connection is null again, so the next user
		// reconnects.
		if ( null == connection && null == failure ) {
			connect();
		}
		
		// A recorded failure is rethrown on every later call without reopening. Checked exceptions
		// are wrapped in ConnectionException.
		if ( null != failure ) {
			if ( failure instanceof ConnectionException ) {
				throw (ConnectionException) failure;
			}
			
			if (failure instanceof RuntimeException ) {
				throw (RuntimeException) failure;
			}
			
			throw new ConnectionException( failure.getMessage(), failure );
		}
			
		// Only counted on success, so release must pair with a successful getConnection.
		userCount++;
		// Openers return connections made by the pool, which are all Connection3.
		return (Connection3) connection;
	}
	
	
	/**
	 * Opens the connection, recording any failure.
	 */
	private void connect() {
			
		try {
			connection = opener.open( connectionInfo );
		} catch ( Throwable t ) {
			failure = t;
		}
		
		if ( null != failure && null != connection ) {
			disconnect();
		}

	}
	
	
	
	/**
	 * Used to signal the provider that the user has finished using the
	 * connection.
	 */
	@Override
	synchronized public void release() {
		// Keeps the count from going negative on an unmatched release.
		if ( 0 == userCount ) {
			throw new IllegalStateException("No users to detach");
		}
		
		this.userCount--;
		
		if ( 0 == userCount ) {
			// Closes only after 5 seconds idle, so a quick release and reacquire reuses the same
			// connection.
			disconnectExecutor.schedule( this::disconnectIfIdle,
					5,
					TimeUnit.SECONDS );
		}
	}
	
	
	synchronized private void disconnectIfIdle() {
		
		// Rechecked because a user may have acquired the connection during the delay.
		if ( 0 == userCount && null != connection ) {
			disconnect();		
		}
		
	}
	
	
	/**
	 * Closes the connection now, whoever still uses it; the next getConnection opens a new one.
	 */
	synchronized public void disconnect() {
		if ( null == connection ) {
			return;
		}
		ConnectionPool.getInstance().close( connection );
		// Cleared so the next getConnection opens a new connection.
		connection = null;
	}

	/** Closes the connection now, as {@link #disconnect} does. */
	public void close() {
		disconnect();
	}

	
}
