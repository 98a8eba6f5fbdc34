/*
 * Menu selection listener that passes the object linked to one accessor source to the owner's
 * application window by calling openGaltaTor.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.AccessorSource;
import t3.utils.tree.CollectionInfo;

class AccessorMenuAction extends SelectionAdapter {

    final DatabaseMenuOwner host;
    final AccessorSource accessor;

    AccessorMenuAction(DatabaseMenuOwner host, AccessorSource accessor) {
        this.host = host;
        this.accessor = accessor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The cast requires the linked object to be a CollectionInfo; any other type throws
        // ClassCastException when the item is selected.
        host.appWindow.openGaltaTor((CollectionInfo) accessor.getLinkedObject());
    }
}
