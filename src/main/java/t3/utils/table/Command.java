package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The cells of the "more" column on the right of a paged table cannot be edited; trying to edit
 * one pages the table to the right instead.
 */
class Command implements EditorSupplier {

    final TableWidget owner;

    Command(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public CellEditor getCellEditor(Object element, Composite parent) {
        return null;
    }

    @Override
    public boolean canEdit(Object element) {
        owner.scrollRight();
        return false;
    }

    @Override
    public Object getValue(Object element) {
        return null;
    }

    @Override
    public void setValue(Object element, Object value) {
        // Never reached: canEdit refuses every cell of this column.
    }
}
