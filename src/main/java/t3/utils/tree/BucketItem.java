package t3.utils.tree;

/**
 * A GridFS bucket (the pair of collections "name.files" and "name.chunks"), under its database's
 * buckets folder.
 */
public class BucketItem extends BucketNode {

    public BucketItem(String bucketName, ConnectionNode2 folder) {
        super(bucketName, folder);
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }

    /** A bucket one of whose two collections is gone. */
    public boolean isArchived() {
        DatabaseNode d = getDatabaseNode();
        return d != null && !(d.hasCollection(getName() + ".files") && d.hasCollection(getName() + ".chunks"));
    }
}
