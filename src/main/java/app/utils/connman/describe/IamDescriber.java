/*
 * Labels the MONGODB_AWS mechanism as "[IAM] " plus username @ authentication database.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class IamDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "[IAM] " + connection.getUsername() + " @ " + connection.getAuthDatabase();
	}

}
