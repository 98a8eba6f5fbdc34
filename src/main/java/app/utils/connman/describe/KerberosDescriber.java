/*
 * Labels Kerberos authentication with a "[Kerberos] " tag and the username only.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class KerberosDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "[Kerberos] " + connection.getUsername();
	}

}
