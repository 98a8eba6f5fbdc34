/*
 * Reports whether none of the given export sources points at a connection that uses OIDC
 * authentication. Each element must be an ExportSource. It returns false at the first such source
 * and true for an empty list.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.UUID;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;

public class OidcConnectionChecker {

    public static boolean hasNoOidcConnections(List exportSchemes) {
        for (ExportSource source : (List<ExportSource>) exportSchemes) {
            UUID id = source.getConnectionId();
            // A connection id that no longer resolves gives a null config, which is skipped.
            ConnectionConfig connection = (ConnectionConfig) ConnectionManager.getInstance().getConnection(id);
            if (connection != null && connection.getAuthMechanism().equals(AuthMechanism.OIDC)){
                return false;
            }
        }
        return true;
    }
}
