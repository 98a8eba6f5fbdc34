/*
 * On selection, runs the tab actions for whichever tab is currently selected in the menu builder's
 * tab host.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionListenerAdapter extends SelectionAdapter {
    final MainMenuBuilder owner;

    SelectionListenerAdapter(MainMenuBuilder g) {
        owner = g;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        t3.utils.tabs.TabActions.run(owner.tabHost.getSelectedTab());
    }
}
