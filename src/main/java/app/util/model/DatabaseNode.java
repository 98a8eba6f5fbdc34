package app.util.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A database in a compare-and-sync connection tree, under its connection's node, with the
 * collections read from the server.
 */
public class DatabaseNode {

    private final Object parentItem;
    private final UUID connectionId;
    private final String name;
    private final List<CollectionInfo> children = new ArrayList<>();
    private volatile boolean loaded;

    /**
     * @param parentItem the tree element of the connection the database belongs to
     */
    public DatabaseNode(Object parentItem, UUID connectionId, String name) {
        this.parentItem = parentItem;
        this.connectionId = connectionId;
        this.name = name;
    }

    public Object getParentItem() {
        return parentItem;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getName() {
        return name;
    }

    /** The collections, in the order they were added; the list itself, so loading fills it. */
    public List<CollectionInfo> getChildren() {
        return children;
    }

    /** Whether the collections have been read from the server. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public String toString() {
        return name;
    }
}
