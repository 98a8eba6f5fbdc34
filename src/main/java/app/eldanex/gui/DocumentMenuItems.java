package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The document entries of the Document menu (view, edit, delete); their labels and enabled state
 * follow the selection in the documents view.
 */
final class DocumentMenuItems {
    private final ContextMenuItem viewItem;
    private final ContextMenuItem editItem;
    private final ContextMenuItem deleteItem;

    DocumentMenuItems(ContextMenuItem viewItem, ContextMenuItem editItem, ContextMenuItem deleteItem) {
        this.viewItem = viewItem;
        this.editItem = editItem;
        this.deleteItem = deleteItem;
    }

    ContextMenuItem getViewItem() {
        return viewItem;
    }

    ContextMenuItem getEditItem() {
        return editItem;
    }

    ContextMenuItem getDeleteItem() {
        return deleteItem;
    }
}
