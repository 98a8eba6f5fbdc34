package t3.utils.export.tabletree;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.veltavio.session.OpenConnection;

/**
 * Caches schema objects per connection. An entry is removed again when its connection is closed.
 */
public enum ConnectionCache {
    INSTANCE;

    private final Map cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Same RootNode until the connection closes; the close listener is added once, when the entry
     * is created.
     */
    public RootNode forConnection(OpenConnection connection) {
        RootNode root = (RootNode) cache.get(connection);
        if (root == null) {
            root = new RootNode(connection);
            cache.put(connection, root);
            connection.addCloseListener(() -> cache.remove(connection));
        }
        return root;
    }
}
