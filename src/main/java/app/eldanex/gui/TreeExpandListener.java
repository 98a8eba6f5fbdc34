package app.eldanex.gui;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

/**
 * Expanding or collapsing a node moves the rows below it, so a statistics popup anchored to a row
 * would point at the wrong one: it is closed.
 */
class TreeExpandListener extends TreeAdapter {
    final DatabaseMenuOwner owner;

    TreeExpandListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        owner.closeStatsPopup();
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        owner.closeStatsPopup();
    }
}
