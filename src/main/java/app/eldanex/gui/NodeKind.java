/*
 * Five node kinds: collection, view, bucket, modifiable collection, and NONE.
 */
package app.eldanex.gui;

public enum NodeKind {
    COLLECTION,
    VIEW,
    BUCKET,
    COLLECTION_MODIFIABLE,
    NONE
}
