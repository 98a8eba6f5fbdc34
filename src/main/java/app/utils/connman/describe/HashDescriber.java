/*
 * Labels password-hash authentication as username @ authentication database, e.g. "u @ admin".
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class HashDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return connection.getUsername() + " @ " + connection.getAuthDatabase();
	}

}
