package t3.utils.tree;

/**
 * An index of a collection, under the collection's indexes folder.
 */
public class IndexNode extends DatabaseViewNode {

    public IndexNode(IndexInfo info, IndexesFolder folder) {
        super(info, folder);
    }

    /** Hiding or unhiding an index changes what the tree knows of it. */
    public void setInfo(IndexInfo info) {
        this.info = info;
        setName(info.getName());
    }
}
