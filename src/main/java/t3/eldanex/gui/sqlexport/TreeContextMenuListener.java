/*
 * Rebuilds the picker dialog's tree context menu each time it is about to show, by calling
 * fillContextMenu from menuShown.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class TreeContextMenuListener extends MenuAdapter {
    final CollectionPickerDialog owner;

    TreeContextMenuListener(CollectionPickerDialog dialog) {
        super();
        this.owner = dialog;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        owner.fillContextMenu();
    }
}
