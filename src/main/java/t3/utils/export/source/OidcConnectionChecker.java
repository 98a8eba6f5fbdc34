package t3.utils.export.source;

import java.util.List;
import java.util.UUID;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;

public class OidcConnectionChecker {

    /**
     * Returns false as soon as any scheme's connection uses OIDC authentication. An empty list
     * gives true.
     */
    public static boolean hasNoOidcConnections(List exportSchemes) {
        for (ExportSource source : (List<ExportSource>) exportSchemes) {
            UUID id = source.getConnectionId();
            // Every connection id is expected to resolve; a null config would fail on the next
            // line.
            ConnectionConfig connection = (ConnectionConfig) ConnectionManager.getInstance().getConnection(id);
            if (connection.getAuthMechanism().equals(AuthMechanism.OIDC)){
                return false;
            }
        }
        return true;
    }
}
