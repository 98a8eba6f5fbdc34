package t3.utils.tree;

/**
 * A node that stands for one collection's part of the tree without being the collection itself,
 * such as the collection's indexes folder: opening it opens the collection's index manager.
 */
public interface CollectionLeafNode {

    CollectionInfo getCollectionInfo();
}
