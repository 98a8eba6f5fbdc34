package t3.utils.tree;

/**
 * An entry under a collection (an index): opening it opens the collection's index manager with
 * the entry selected.
 */
public interface CollectionChildNode {

    /** The entry's name, as the index manager lists it. */
    String getNodeName();

    /** The folder the entry is listed in. */
    CollectionLeafNode getOwner();
}
