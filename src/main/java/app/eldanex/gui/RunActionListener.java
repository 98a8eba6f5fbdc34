/*
 * Selection handler that runs the menu entry's action on each selection, without reading the
 * event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
    
    final MenuEntry entry;
    
    RunActionListener(MenuEntry entry) {
        this.entry = entry;
    }

    
    @Override
    public void widgetSelected(SelectionEvent e) {
        entry.action.run();
    }
    
    
}
