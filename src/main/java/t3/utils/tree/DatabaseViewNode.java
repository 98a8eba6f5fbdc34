package t3.utils.tree;

/**
 * An index shown in the connection tree, as the menus see it.
 */
public abstract class DatabaseViewNode extends ChildNode {

    protected IndexInfo info;

    protected DatabaseViewNode(IndexInfo info, ConnectionNode2 parent) {
        super(info.getName(), parent);
        this.info = info;
    }

    public CollectionInfo getCollectionNode() {
        ConnectionNode2 n = getParent();
        while (n != null && !(n instanceof CollectionInfo)) {
            n = n.getParent();
        }
        return (CollectionInfo) n;
    }

    public String getCollectionName() {
        CollectionInfo c = getCollectionNode();
        return c == null ? null : c.getName();
    }

    public String getIndexName() {
        return info.getName();
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }

    public boolean isHidden() {
        return info.isHidden();
    }

    public boolean isBuiltIn() {
        return info.isBuiltIn();
    }

    /** The built-in id index is flagged: it can be neither dropped nor hidden. */
    public boolean isFlagged() {
        return info.isBuiltIn();
    }

    /** The id index cannot be dropped or changed. */
    public boolean isReadOnly() {
        return info.isBuiltIn();
    }
}
