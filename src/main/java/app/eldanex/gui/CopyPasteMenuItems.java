package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The copy, paste, export and import entries of the Database menu, kept together so the menu
 * listener can relabel and enable them each time the menu opens. Entries whose feature is not
 * available are null.
 */
final class CopyPasteMenuItems {
    private final ContextMenuItem copyCollections;
    private final ContextMenuItem copyDatabases;
    private final ContextMenuItem pasteCollections;
    private final ContextMenuItem pasteDatabases;
    private final ContextMenuItem exportCollections;
    private final ContextMenuItem importCollections;

    CopyPasteMenuItems(ContextMenuItem copyCollections, ContextMenuItem copyDatabases, ContextMenuItem pasteCollections, ContextMenuItem pasteDatabases, ContextMenuItem exportCollections, ContextMenuItem importCollections) {
        this.copyCollections = copyCollections;
        this.copyDatabases = copyDatabases;
        this.pasteCollections = pasteCollections;
        this.pasteDatabases = pasteDatabases;
        this.exportCollections = exportCollections;
        this.importCollections = importCollections;
    }

    ContextMenuItem copyCollectionsItem() {
        return copyCollections;
    }

    ContextMenuItem copyDatabasesItem() {
        return copyDatabases;
    }

    ContextMenuItem pasteCollectionsItem() {
        return pasteCollections;
    }

    ContextMenuItem pasteDatabasesItem() {
        return pasteDatabases;
    }

    ContextMenuItem exportCollectionsItem() {
        return exportCollections;
    }

    ContextMenuItem importCollectionsItem() {
        return importCollections;
    }
}
