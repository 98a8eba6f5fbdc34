package app.utils.connman.provider;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionProfile;
import app.utils.connman.ConnectionInfo;

/**
 * Every call builds a new ConnectionRef; caching is left to ProviderRegistry.
 */
public class ConnectionRefFactory {

	/**
	 * Creates a ConnectionRef that opens connections through the connection
	 * manager.
	 */
	public static ConnectionRef createDefault( final ConnectionInfo connectionInfo ) {
		// ProviderRegistry uses this variant.
		return create( connectionInfo, new ManagedOpener( ConnectionManager.getInstance() ) );
	}
	
	/**
	 * Creates a ConnectionRef that uses pooled connections where possible.
	 */
	public static ConnectionRef createPooled( final ConnectionInfo connectionInfo ) {
		return create( connectionInfo, new PoolOpener() );
	}
	
	public static ConnectionRef create( final ConnectionInfo connectionInfo, final ConnectionOpener opener ) {
		return new ConnectionRef( connectionInfo, opener );
	}

	/**
	 * Creates a ConnectionRef whose connections are opened on the given executor, so a transfer's
	 * threads do the slow connect instead of the caller.
	 */
	public static ConnectionRef create( final ConnectionInfo connectionInfo, final Executor executor ) {
		final PoolOpener pool = new PoolOpener();
		return create( connectionInfo, info -> {
			try {
				return CompletableFuture.supplyAsync( () -> {
					try {
						return pool.open( info );
					} catch ( Throwable t ) {
						throw new CompletionException( t );
					}
				}, executor ).join();
			} catch ( CompletionException e ) {
				throw e.getCause();
			}
		} );
	}

	/** A pooled ConnectionRef for a script run's source connection. */
	public static ConnectionRef create( final ConnectionProfile profile ) {
		// A profile's connection info is the profile itself (see Connection).
		return createPooled( profile.getConnectionInfo() );
	}

	/** A pooled ConnectionRef for an editor that keeps the connection while it is open. */
	public static ConnectionRef open( final Connection3 connection ) {
		return createPooled( connection );
	}

	/** A pooled ConnectionRef for a migration's source connection. */
	public static ConnectionRef forConnection( final Connection3 connection ) {
		return createPooled( connection );
	}
	
}
