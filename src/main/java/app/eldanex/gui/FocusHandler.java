package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the connection tree gets the focus, the menus and the toolbar act on the tree selection
 * again, so the actions that do not depend on a tab are switched back on.
 */
class FocusHandler extends FocusAdapter {
    final DatabaseMenuOwner owner;

    FocusHandler(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.appWindow.enableGlobalActions();
    }
}
