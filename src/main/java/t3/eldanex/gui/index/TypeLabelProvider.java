/*
 * Supplies the type column text: an IndexNode shows its type string, and every other element,
 * including property child rows, shows an empty cell.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.tree.IndexNode;

class TypeLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab controller;

    TypeLabelProvider(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IndexNode) {
            return ((IndexNode) element).getType();
        }
        return "";
    }
}
