/*
 * Returns an empty label, so such connections show only tunnelling tags.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public class NoneDescriber implements AuthDescriber {

	@Override
	public String describe( final ConnectionInfo connection ) {
		return "";
	}

}
