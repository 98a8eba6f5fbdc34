/*
 * Column label provider whose text is the size of a key relation's forward index, such as "3" for
 * three entries; any other element gets empty text.
 */
package sync.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.evnorio.KeyRelation;

class ItemCountLabelProvider extends ColumnLabelProvider {
    final KeyRelationView owner;

    ItemCountLabelProvider(KeyRelationView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof KeyRelation)) {
            return "";
        }
        KeyRelation kr = (KeyRelation) element;
        return "" + kr.getForwardIndex().size();
    }
}
