package t3.utils.tree;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * A collection in the connection tree, under its database's collections folder, with its indexes
 * (read from the server the first time they are asked for) and its history.
 */
public class CollectionInfo extends TimeSeriesNode {

    private final IndexesFolder indexes;
    private boolean hidden;

    public CollectionInfo(String name, ConnectionNode2 folder) {
        super(name, folder);
        this.indexes = new IndexesFolder(this);
        new CollectionHistoryNode(this);
    }

    /**
     * A collection just created: capped or not, and whether it was made empty (no sample
     * documents).
     */
    public CollectionInfo(String name, Boolean capped, ConnectionNode2 folder, boolean empty) {
        this(name, folder);
        if (Boolean.TRUE.equals(capped)) {
            getOptions().put("capped", true);
        }
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }

    /** The folder the collection is listed in. */
    public ConnectionNode2 getContainer() {
        return getParent();
    }

    public ConnectionNode2 getRootNode() {
        return getConnectionNode();
    }

    /** The collection's namespace, "database.collection". */
    public String getNodeValue() {
        return getDescriptor();
    }

    public IndexesFolder getIndexesNode() {
        return indexes;
    }

    public boolean isLoaded() {
        return indexes.isLoaded();
    }

    /** Takes an entry (an index) out of the collection's node once it is gone on the server. */
    public void removeEntry(CollectionEvent entry) {
        indexes.children.remove(entry);
    }

    /**
     * Puts a changed entry (an index) in the collection's node, in place of the entry of the same
     * name it replaces, or last when there is none.
     */
    public void updateEntry(CollectionEvent entry) {
        if (!(entry instanceof IndexNode node) || indexes.children.contains(node)) {
            return;
        }
        for (int i = 0; i < indexes.children.size(); i++) {
            if (indexes.children.get(i) instanceof IndexNode old && old.getIndexName().equals(node.getIndexName())) {
                indexes.children.set(i, node);
                return;
            }
        }
        indexes.children.add(node);
    }

    public IndexNode findIndex(String indexName) {
        for (IndexNode i : indexes.getIndexes()) {
            if (i.getIndexName().equals(indexName)) {
                return i;
            }
        }
        return null;
    }

    public boolean hasIndex(String indexName) {
        return findIndex(indexName) != null;
    }

    public boolean isGridFsCollection() {
        return isInBucket();
    }

    public boolean isSystem() {
        return getName().startsWith("system.");
    }

    public boolean isView() {
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** A capped collection keeps its documents in insertion order and cannot be sharded. */
    public boolean isArchived() {
        return Boolean.TRUE.equals(getOptions().get("capped"));
    }

    /** Whether the collection is sharded across the cluster. */
    public boolean isPartitioned() {
        Connection2 c = getConnection();
        if (c == null) {
            return false;
        }
        Document found = c.getClient().getDatabase("config").getCollection("collections")
                .find(new Document("_id", getDescriptor())).first();
        return found != null && !Boolean.TRUE.equals(found.get("dropped"));
    }

    /** Whether the collection is the target of a view (another node links to it). */
    public boolean isLinked() {
        DatabaseNode d = getDatabaseNode();
        return d != null && d.getViewsFolder().getChildren().stream()
                .anyMatch(v -> v instanceof ViewItem vi && getName().equals(vi.getViewInfo().source));
    }

    public boolean isReadOnly() {
        Connection2 c = getConnection();
        return c != null && c.isReadOnly(getDatabaseName(), getName());
    }

    /** Views take no indexes; collections, system and bucket collections do. */
    public boolean supportsIndexes() {
        return !isView();
    }

    /** System collections and time-series collections take no validator. */
    public boolean supportsValidator() {
        return !isSystem() && !isTimeSeries();
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    /** Documents and size on disk, as collStats reports them. */
    @Override
    protected StyledString computeStats() {
        Document stats = getConnection().getDatabase(getDatabaseName()).runCommand(new Document("collStats", getName()));
        StyledString s = new StyledString(getName());
        s.append("  " + stats.get("count") + " documents, " + stats.get("size") + " bytes", StyledString.COUNTER_STYLER);
        return s;
    }
}
