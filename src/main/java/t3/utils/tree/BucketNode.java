package t3.utils.tree;

/**
 * A GridFS bucket as the bucket actions (copy, drop) see it.
 */
public abstract class BucketNode extends ItemNode {

    protected BucketNode(String bucketName, ConnectionNode2 folder) {
        super(bucketName, folder);
    }

    /** The bucket was dropped on the server: it leaves the tree. */
    public void markDropped() {
        detach();
    }
}
