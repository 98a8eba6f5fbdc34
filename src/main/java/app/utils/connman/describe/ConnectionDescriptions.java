/*
 * Builds a short human-readable label for a connection: tags for SSL and SSH tunnelling, followed
 * by text from an authentication-specific describer. A static table maps each authentication
 * mechanism's display name to its describer. describe picks the describer for the connection's
 * mechanism and appends its text after the tags.
 */
package app.utils.connman.describe;

import java.util.HashMap;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

/**
 * For creating human-readable descriptions of connections.
 */
public class ConnectionDescriptions {
	
	/**
	 * Keyed by display name rather than by mechanism; SHA1 and SHA256 each get their own
	 * HashDescriber.
	 */
	private static final HashMap< String, AuthDescriber > providers = new HashMap<>();

	static {
		providers.put( AuthMechanism.NONE.getDisplayName(),
				new NoneDescriber() );

		providers.put( AuthMechanism.SHA1.getDisplayName(),
				new HashDescriber() );

		providers.put( AuthMechanism.SHA256.getDisplayName(),
				new HashDescriber() );

		providers.put( AuthMechanism.KERBEROS.getDisplayName(),
				new KerberosDescriber() );

		providers.put( AuthMechanism.LDAP.getDisplayName(),
				new LdapDescriber() );
		
		providers.put( AuthMechanism.X509.getDisplayName(),
				new X509Describer() );
		
		providers.put( AuthMechanism.MONGODB_AWS.getDisplayName(),
				new IamDescriber() );
		
		providers.put( AuthMechanism.OIDC.getDisplayName(),
				new OidcDescriber() );
	}
	
	/**
	 * Describes the connection's tunnelling and authentication in a short label.
	 */
	public static String describe( final ConnectionInfo connection ) {
		StringBuilder output = new StringBuilder();
		
		if ( connection.isSslEnabled() ) {
			output.append( "[SSL] " ); //$NON-NLS-1$
		}

		if ( connection.isSshEnabled() ) {
			output.append( "[SSH] " ); //$NON-NLS-1$
		}

		// Example: SSL on, SSH off, SHA256 with user u on database admin gives "[SSL] u @ admin";
		// with NONE it gives just "[SSL] ".
		final AuthDescriber describer = providers.get( connection.getAuthMechanism().getDisplayName() );
		
		output.append( describer.describe( connection ) );

		return output.toString();
	}

}
