/*
 * Menu listener that rebuilds the tree's context menu through DataMaskingTreeSetup.populateMenu
 * every time the menu is about to show, not just once at setup.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class TreeMenuShownListener extends MenuAdapter {
    final ActionCallback owner;
    final MaskingTreeComposite tree;

    TreeMenuShownListener(ActionCallback owner, MaskingTreeComposite tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void menuShown(MenuEvent event) {
        DataMaskingTreeSetup.populateMenu(owner, tree);
    }
}
