package app.eldanex.gui;

import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;

/**
 * The entries of the GridFS menu: the menu's own entry in the menu bar, the file entries that act
 * on the GridFS tab, and the bucket entries that act on the tree selection.
 */
final class GridFsMenuItemSet {
    private final MenuItem baseItem;
    private final ContextMenuItem viewFile;
    private final ContextMenuItem renameFile;
    private final ContextMenuItem editMetaData;
    private final ContextMenuItem saveFile;
    private final ContextMenuItem removeFile;
    private final ContextMenuItem addFile;
    private final ContextMenuItem copyBucket;
    private final ContextMenuItem dropBucket;

    GridFsMenuItemSet(MenuItem baseItem, ContextMenuItem viewFile, ContextMenuItem renameFile, ContextMenuItem editMetaData,
                      ContextMenuItem saveFile, ContextMenuItem removeFile, ContextMenuItem addFile,
                      ContextMenuItem copyBucket, ContextMenuItem dropBucket) {
        this.baseItem = baseItem;
        this.viewFile = viewFile;
        this.renameFile = renameFile;
        this.editMetaData = editMetaData;
        this.saveFile = saveFile;
        this.removeFile = removeFile;
        this.addFile = addFile;
        this.copyBucket = copyBucket;
        this.dropBucket = dropBucket;
    }

    MenuItem getBaseItem() {
        return baseItem;
    }

    ContextMenuItem viewFileItem() {
        return viewFile;
    }

    ContextMenuItem renameFileItem() {
        return renameFile;
    }

    ContextMenuItem editMetaDataItem() {
        return editMetaData;
    }

    ContextMenuItem saveFileItem() {
        return saveFile;
    }

    ContextMenuItem removeFileItem() {
        return removeFile;
    }

    ContextMenuItem addFileItem() {
        return addFile;
    }

    ContextMenuItem copyBucketItem() {
        return copyBucket;
    }

    ContextMenuItem dropBucketItem() {
        return dropBucket;
    }
}
