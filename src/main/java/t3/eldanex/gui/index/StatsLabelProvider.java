/*
 * Supplies the stats column. The cell text is an IndexNode's description and is empty for other
 * rows. The tooltip explains that index statistics are unavailable when the node's hint is "n/a",
 * and otherwise uses the default tooltip.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.tree.IndexNode;

class StatsLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab controller;

    StatsLabelProvider(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IndexNode) {
            return ((IndexNode) element).getDescription();
        }
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof IndexNode) {
            IndexNode n = (IndexNode) element;
            // Only the exact hint "n/a" triggers the explanation; any other hint, or any element
            // that is not an IndexNode, gets the inherited tooltip.
            if (n.getHint().equals("n/a")) {
                return "Either the server does not \n" +
                    "support the indexStats \n" +
                    "command or you do not \n" +
                    "have privileges that \n" +
                    "include indexStats action.";
            }
        }
        return super.getToolTipText(element);
    }
}
