package app.eldanex.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.gridfs.DocumentValueView;
import t3.utils.gui.ContextMenuItem;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Builds the GridFS menu of the menu bar. The file entries act on the GridFS view of the current
 * tab (fileSupplier gives that tab), the bucket entries on the buckets selected in the connection
 * tree (selectionSupplier says whether the tree selection may be used).
 */
class GridFsMenuBuilder {
    final AppWindow appWindow;
    final Menu parentMenu;
    final Supplier fileSupplier;
    final Supplier selectionSupplier;

    GridFsMenuBuilder(AppWindow appWindow, Menu parentMenu, Supplier fileSupplier, Supplier selectionSupplier) {
        this.appWindow = appWindow;
        this.parentMenu = parentMenu;
        this.fileSupplier = fileSupplier;
        this.selectionSupplier = selectionSupplier;
    }

    void setupGridFsMenu() {
        Menu menu = MenuFactory.createMenu(parentMenu, "Grid&FS");
        ContextMenuItem viewFile = MenuFactory.addItem(menu, "&View File", () -> onFileView(DocumentValueView::viewFile), SWT.PUSH);
        ContextMenuItem renameFile = MenuFactory.addItem(menu, "Re&name File...", () -> onFileView(DocumentValueView::renameFile), SWT.PUSH);
        ContextMenuItem editMetaData = MenuFactory.addItem(menu, "Edit &Metadata...", () -> onFileView(DocumentValueView::editMetadata), SWT.PUSH);
        ContextMenuItem saveFile = MenuFactory.addItem(menu, "&Save File...", () -> onFileView(DocumentValueView::saveFile), SWT.PUSH);
        ContextMenuItem removeFile = MenuFactory.addItem(menu, "&Remove File", () -> onFileView(DocumentValueView::removeFile), SWT.PUSH);
        ContextMenuItem addFile = MenuFactory.addItem(menu, "&Add File...", () -> onFileView(DocumentValueView::addFile), SWT.PUSH);
        MenuUtil.addSeparatorIfMissing(menu);
        ContextMenuItem copyBucket = MenuFactory.addItem(menu, "Cop&y Bucket", () -> appWindow.getTreeWrapper().copyBuckets(), SWT.PUSH);
        ContextMenuItem dropBucket = MenuFactory.addItem(menu, "&Drop Bucket", appWindow::dropBuckets, SWT.PUSH);
        GridFsMenuItemSet items = new GridFsMenuItemSet(menu.getParentItem(), viewFile, renameFile, editMetaData, saveFile,
                removeFile, addFile, copyBucket, dropBucket);
        menu.addMenuListener(new GridFsMenuAdapter(this, items, menu));
    }

    /** Runs a file action on the GridFS view of the current tab; nothing happens without one. */
    private void onFileView(Consumer<DocumentValueView> action) {
        DocumentValueView view = appWindow.lookupContent((ConnectionTab) fileSupplier.get(), DocumentValueView.class);
        if (view != null) {
            action.accept(view);
        }
    }
}
