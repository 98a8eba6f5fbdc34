package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that opens the preferences from the owner's application window.
 */
class PreferencesMenuAction extends SelectionAdapter {

    final DatabaseMenuOwner host;

    PreferencesMenuAction(DatabaseMenuOwner host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.openPreferences();
    }
}
