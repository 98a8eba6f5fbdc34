/*
 * Labels X.509 authentication with an "[X.509] " tag and the common name that PemCertificates
 * extracts from the stored username.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;
import app.utils.tls.PemCertificates;

public class X509Describer implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "[X.509] " + PemCertificates.extractCommonName( connection.getUsername() );
	}

}
