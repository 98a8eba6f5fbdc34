package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Collection entry of the Database menu: puts the collections selected in the tree on the
 * tree clipboard.
 */
class CollectionCopySelectionAdapter extends SelectionAdapter {
    final DatabaseMenuBuilder builder;

    CollectionCopySelectionAdapter(DatabaseMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        builder.appWindow.getTreeWrapper().copyCollections();
    }
}
