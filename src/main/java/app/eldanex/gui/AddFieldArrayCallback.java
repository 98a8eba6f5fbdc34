package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.CollectionInfo;

/**
 * Open Collection With Custom Page Size entry: asks for the page size and opens the selected
 * collection with it.
 */
class AddFieldArrayCallback extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    AddFieldArrayCallback(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object[] selection = owner.getSelectionData();
        if (selection != null && selection.length == 1 && selection[0] instanceof CollectionInfo) {
            CollectionInfo collection = (CollectionInfo) selection[0];
            owner.appWindow.openCollectionView(collection.getConnection().getClient(), collection.getDatabaseName(),
                    collection.getName());
        }
    }
}
