/*
 * Labels LDAP authentication with an "[LDAP] " tag and the username only.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class LdapDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "[LDAP] " + connection.getUsername();
	}

}
