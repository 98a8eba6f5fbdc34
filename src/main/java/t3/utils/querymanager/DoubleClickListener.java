/*
 * Mouse listener that asks a SaveableSubTab to refresh its tree on each double click, ignoring
 * event details.
 */
package t3.utils.querymanager;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Performs a widget action on mouse double click.
 */
class DoubleClickListener extends MouseAdapter
{
    final SaveableSubTab subTab;

    DoubleClickListener(SaveableSubTab subTab)
    {
        this.subTab = subTab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        subTab.refreshTree();
    }
}
