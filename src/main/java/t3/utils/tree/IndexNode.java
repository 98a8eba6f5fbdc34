package t3.utils.tree;

/**
 * An index of a collection, under the collection's indexes folder.
 */
public class IndexNode extends DatabaseViewNode implements CollectionChildNode, CollectionEvent {

    public IndexNode(IndexInfo info, IndexesFolder folder) {
        super(info, folder);
    }

    /** Hiding or unhiding an index changes what the tree knows of it. */
    public void setInfo(IndexInfo info) {
        this.info = info;
        setName(info.getName());
    }

    @Override
    public String getNodeName() {
        return getIndexName();
    }

    /** The indexes folder of the collection the index belongs to. */
    @Override
    public IndexesFolder getParentNode() {
        return (IndexesFolder) getParent();
    }

    @Override
    public IndexesFolder getOwner() {
        return getParentNode();
    }

    @Override
    public IndexesFolder getGroup() {
        return getOwner();
    }
}
