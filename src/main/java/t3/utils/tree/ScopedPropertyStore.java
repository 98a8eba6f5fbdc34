package t3.utils.tree;

/**
 * Marks the tree nodes that hold documents of their own (collections), as opposed to folders,
 * views and other database children, for pickers that only accept a collection.
 */
public interface ScopedPropertyStore {
}
