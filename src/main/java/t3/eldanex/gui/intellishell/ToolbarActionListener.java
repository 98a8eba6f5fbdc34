/*
 * Starts the panel's run action when the attached widget is selected; the panel is fixed when the
 * listener is constructed.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
    
    final IntelliShellPanel panel;

    ToolbarActionListener(IntelliShellPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.run();
    }
    
}
