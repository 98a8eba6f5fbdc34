/*
 * Opens the panel's settings when the attached widget is selected, fetching the settings object
 * from the panel at click time.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellSettingsListener extends SelectionAdapter {
    
    final IntelliShellPanel panel;

    ShellSettingsListener(IntelliShellPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.getSettings().open();
    }
    
}
