package t3.utils.tree;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * The indexes of a collection, read from the server on first use.
 */
public class IndexesFolder extends ConnectionNode2 implements CollectionLeafNode {

    private boolean loaded;

    public IndexesFolder(CollectionInfo collection) {
        super("Indexes", collection);
    }

    public CollectionInfo getCollection() {
        return (CollectionInfo) getParent();
    }

    @Override
    public CollectionInfo getCollectionInfo() {
        return getCollection();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public synchronized List<IndexNode> getIndexes() {
        if (!loaded && getConnection() != null) {
            try {
                CollectionInfo c = getCollection();
                for (Document d : getConnection().getDatabase(c.getDatabaseName()).getCollection(c.getName()).listIndexes()) {
                    new IndexNode(new IndexInfo(d.getString("name"), Boolean.TRUE.equals(d.get("hidden"))), this);
                }
                loaded = true;
            } catch (RuntimeException e) {
                Logger.warn("Could not list the indexes of {}: {}", getCollection().getDescriptor(), e.getMessage());
            }
        }
        return childrenOf(IndexNode.class);
    }

    /** Forgets the indexes read, so the next look at the folder reads them from the server again. */
    public synchronized void unload() {
        children.clear();
        loaded = false;
    }
}
