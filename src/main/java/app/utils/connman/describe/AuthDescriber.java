/*
 * Contract for turning a connection's authentication settings into a short label.
 */
package app.utils.connman.describe;

import app.utils.connman.ConnectionInfo;

public interface AuthDescriber {
	
	public String describe(ConnectionInfo connection);

}
