/*
 * Supplies the name column text. An IndexNode shows its name, an IndexPropertyNode shows its own
 * text, and any other element gets an empty string, so unexpected rows render blank instead of
 * failing.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.tree.IndexPropertyNode;

class NameLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab controller;

    NameLabelProvider(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IndexNode) {
            return ((IndexNode) element).getName();

        } else if (element instanceof IndexPropertyNode) {
            return ((IndexPropertyNode) element).getText();
        }

        return "";
    }
}
