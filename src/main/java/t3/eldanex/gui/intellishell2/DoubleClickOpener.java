/*
 * Mouse handler that opens the panel's selected item on double-click.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpener extends MouseAdapter {
    final IntelliShellPanel owner;

    DoubleClickOpener(IntelliShellPanel panel) {
        super();
        owner = panel;
    }

    public void mouseDoubleClick(MouseEvent mouseevent) {
        owner.openSelected();
    }
}
