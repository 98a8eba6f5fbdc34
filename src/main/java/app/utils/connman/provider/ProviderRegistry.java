package app.utils.connman.provider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;

/**
 * Provides ConnectionProviders, creating and caching them if necessary.
 */
public class ProviderRegistry {

	/**
	 * One ConnectionRef per connection id, kept for the registry's lifetime.
	 */
	private final Map< UUID, ConnectionRef > providers = new HashMap<>();
	
	/**
	 * Gets a tracked connection, if the data source is online. This may take
	 * seconds to respond if the data source is offline.
	 */
	public Connection getConnection( final ConnectionInfo connectionInfo ) throws ConnectionException {
		// Only the lookup is synchronized. A slow connect holds just that ConnectionRef's lock, so
		// other ids are not blocked.
		return providerFor( connectionInfo ).getConnection();
	}
	
	/**
	 * Gets a provider for the given connection, creating it if needed.
	 */
	synchronized private ConnectionRef providerFor( final ConnectionInfo connectionInfo ) {
		
		// Keyed by id alone. A later ConnectionInfo with the same id reuses the ref built from the
		// first one.
		ConnectionRef output = providers.computeIfAbsent( connectionInfo.getId(),
				cid -> ConnectionRefFactory.createDefault( connectionInfo ) );
		
		return output;
	};
	
}
