package t3.utils.tree;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.MongoConnection;
import t3.utils.nodes.ServerNode;

/**
 * An open connection at the top of the connection tree. Its databases are read from the server the
 * first time they are asked for; a replica set connection also lists its members.
 */
public class ConnectionNode extends ConnectionRootNode implements ServerNode, t3.utils.layout.TabLayoutData {

    private final Connection3 connection;
    private boolean loaded;

    protected ConnectionNode(Connection2 connection) {
        super(connection.getName());
        // Every connection is made as a Connection3 (see Connection), so the node hands it out
        // under that name, which each caller of getConnection can take.
        this.connection = (Connection3) connection;
    }

    public static ConnectionNode create(MongoConnection connection) {
        return new ConnectionNode(connection);
    }

    /** The node for a connection that is not in the tree (a picker's own tree). */
    public static ConnectionNode of(Connection2 connection) {
        return new ConnectionNode(connection);
    }

    @Override
    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public ConnectionNode getConnectionNode() {
        return this;
    }

    @Override
    public String getName() {
        return connection.getName();
    }

    /**
     * The databases, read from the server on first use; a server that cannot be read leaves the
     * list empty and is tried again next time.
     */
    public synchronized List<DatabaseNode> getDatabases() {
        if (!loaded) {
            try {
                for (String name : connection.listDatabaseNames()) {
                    if (findDatabase(name) == null) {
                        new DatabaseNode(name, this);
                    }
                }
                if (connection.isReplicaSet() && getEntryNode() == null) {
                    new ReplicaSetNode(connection.getReplicaSetName(), this);
                }
                loaded = true;
            } catch (RuntimeException e) {
                Logger.warn("Could not list the databases of {}: {}", getName(), e.getMessage());
            }
        }
        return childrenOf(DatabaseNode.class);
    }

    /** The database node with the given name among those loaded, or null. */
    public DatabaseNode findDatabase(String name) {
        for (DatabaseNode d : childrenOf(DatabaseNode.class)) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    /** The database node with the given name, loading the databases first; null if there is none. */
    public DatabaseNode getDatabaseNode(String name) {
        getDatabases();
        return findDatabase(name);
    }

    /** The database node with the given name; a node is made for a database not listed yet. */
    public DatabaseNode getDatabase(String name) {
        DatabaseNode d = getDatabaseNode(name);
        return d != null ? d : new DatabaseNode(name, this);
    }

    /** The replica set node, when the connection has one. */
    public EntryNode getEntryNode() {
        List<EntryNode> entries = childrenOf(EntryNode.class);
        return entries.isEmpty() ? null : entries.get(0);
    }

    public void removeChild(DatabaseNode database) {
        children.remove(database);
    }

    /** What the window stores to reopen this connection's tree: its id and open databases. */
    public java.util.Map<String, Object> toState(Object windowState) {
        java.util.Map<String, Object> map = new SavedNode(null).toMap();
        map.put("class", SavedNode.class.getName());
        map.put("connectionId", String.valueOf(connection.getId()));
        map.put("databases", childrenOf(DatabaseNode.class).stream().map(DatabaseNode::getName).toList());
        return map;
    }

    /** A saved connection node: at the next start its connection is opened again for the tree. */
    static final class SavedNode extends t3.utils.layout.BaseTabDescriptor {

        SavedNode(java.util.Map<String, Object> saved) {
            super(saved);
        }

        @Override
        public String getType() {
            return "ConnectionNode";
        }

        @Override
        public t3.utils.layout.TabLayoutData createLayout(t3.utils.layout.StateStore store) {
            MongoConnection open = app.eldanex.gui.AppWindow.getInstance().getConnectionApp()
                    .connectById(java.util.UUID.fromString(get("connectionId")));
            return open == null ? null : ConnectionNode.create(open);
        }
    }
}
