package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The field entries of the Document menu (edit value, remove, rename, add).
 */
final class FieldMenuItems {
    private final ContextMenuItem editValueItem;
    private final ContextMenuItem removeItem;
    private final ContextMenuItem renameItem;
    private final ContextMenuItem addItem;

    FieldMenuItems(ContextMenuItem editValueItem, ContextMenuItem removeItem, ContextMenuItem renameItem, ContextMenuItem addItem) {
        this.editValueItem = editValueItem;
        this.removeItem = removeItem;
        this.renameItem = renameItem;
        this.addItem = addItem;
    }

    ContextMenuItem getEditValueItem() {
        return editValueItem;
    }

    ContextMenuItem getRemoveItem() {
        return removeItem;
    }

    ContextMenuItem getRenameItem() {
        return renameItem;
    }

    ContextMenuItem getAddItem() {
        return addItem;
    }
}
