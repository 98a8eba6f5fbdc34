/*
 * Forwards a mouse release on the add-repository dialog's path control to the dialog's
 * browse-for-path action.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseUpAdapter extends MouseAdapter {

    final AddRepositoryDialog target;

    MouseUpAdapter(AddRepositoryDialog target) {
        this.target = target;
    }


    public void mouseUp(MouseEvent e) {
        target.browseForPath();
    }
}
