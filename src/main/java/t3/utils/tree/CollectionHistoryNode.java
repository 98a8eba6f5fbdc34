package t3.utils.tree;

/**
 * The "Collection History" entry under a collection: activating it (or its menu item) opens the
 * history tab of that collection.
 */
public class CollectionHistoryNode extends AccessorSource {

    public CollectionHistoryNode(CollectionInfo collection) {
        super("Collection History", collection);
    }

    /** The collection whose history the node opens. */
    @Override
    public Object getLinkedObject() {
        return getParent();
    }
}
