package app.utils.connman.provider;

import app.utils.connman.ConnectionManager;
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
	
}
