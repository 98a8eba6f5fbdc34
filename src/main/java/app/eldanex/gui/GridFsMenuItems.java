package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The create entries of the Database menu (collection, view, GridFS bucket).
 */
final class GridFsMenuItems {
    private final ContextMenuItem createCollection;
    private final ContextMenuItem createView;
    private final ContextMenuItem createBucket;

    GridFsMenuItems(ContextMenuItem createCollection, ContextMenuItem createView, ContextMenuItem createBucket) {
        this.createCollection = createCollection;
        this.createView = createView;
        this.createBucket = createBucket;
    }

    ContextMenuItem createCollectionItem() {
        return createCollection;
    }

    ContextMenuItem createViewItem() {
        return createView;
    }

    ContextMenuItem createBucketItem() {
        return createBucket;
    }
}
