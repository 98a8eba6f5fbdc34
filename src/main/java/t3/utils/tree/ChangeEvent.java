package t3.utils.tree;

/**
 * A node that lives in a database: collection, view, bucket, function, user, role and the like.
 * It is what tree changes (rename, drop, refresh) are reported about.
 */
public abstract class ChangeEvent extends ConnectionNode2 {

    protected ChangeEvent(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** The database the node is in, or null once it has been taken out of the tree. */
    public DatabaseNode getDatabaseNode() {
        ConnectionNode2 n = getParent();
        while (n != null && !(n instanceof DatabaseNode)) {
            n = n.getParent();
        }
        return (DatabaseNode) n;
    }

    public String getDatabaseName() {
        DatabaseNode d = getDatabaseNode();
        return d == null ? null : d.getName();
    }

    /** The node itself, for code that handles events and nodes alike. */
    public ChangeEvent getNode() {
        return this;
    }

    /**
     * For a collection of a GridFS bucket ("fs.files", "fs.chunks") the bucket's name, else null.
     */
    public String getBucketName() {
        String name = getName();
        if (name == null) {
            return null;
        }
        for (String suffix : new String[] { ".files", ".chunks" }) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return null;
    }

    public boolean isInBucket() {
        return getBucketName() != null;
    }

    public boolean isExcluded() {
        return !isIncluded();
    }

    public boolean isFolder() {
        return !getChildren().isEmpty() && !(this instanceof CollectionInfo);
    }

    /** A node is stale once it or its database is no longer in the tree. */
    public boolean isStale() {
        DatabaseNode d = getDatabaseNode();
        return d == null || d.getParent() == null || !d.getParent().getChildren().contains(d);
    }

    /** The kind of node, as help and usage texts name it. */
    public String getType() {
        if (this instanceof ViewNode) {
            return "view";
        }
        if (this instanceof CollectionNode) {
            return "collection";
        }
        return this instanceof BucketItem ? "bucket" : "item";
    }

    public void rename(String newName) {
        setName(newName);
    }
}
