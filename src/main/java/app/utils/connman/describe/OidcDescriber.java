/*
 * Labels OIDC authentication with an "[OIDC] " tag and the authentication database, not the
 * username.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class OidcDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "[OIDC] " + connection.getAuthDatabase();
	}

}
