/*
 * On selection, refreshes the content of the tab the owner's supplier returns, but only when that
 * content implements Refreshable.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.Refreshable;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;

class RefreshViewListener extends SelectionAdapter {

    final QueryManagerOwner owner;

    RefreshViewListener(QueryManagerOwner managerOwner) {
        this.owner = managerOwner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        // The supplier must return a ConnectionTab: any other type fails the cast, and null fails
        // at getContent. Null content fails the instanceof test and is skipped.
        ConnectionTab tab = (ConnectionTab) owner.selectionSupplier.get();
        TabContentComposite localTab = tab.getContent();
        if (localTab instanceof Refreshable) {
            ((Refreshable)localTab).refresh();
        }
    }
}
