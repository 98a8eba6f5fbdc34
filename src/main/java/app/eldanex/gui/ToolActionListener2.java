package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add View entry: asks for the collection to build the view on and opens the view editor.
 */
class ToolActionListener2 extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ToolActionListener2(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.addView();
    }
}
