package t3.utils.tree;

import t3.utils.tree.folders.BucketsFolder;

/**
 * A GridFS bucket the user has just created, added to its database's buckets folder.
 */
public class GridFsNode extends BucketItem {

    public GridFsNode(String bucketName, BucketsFolder folder) {
        super(bucketName, folder);
    }
}
