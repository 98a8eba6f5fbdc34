package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The cells of the "more" column on the left of a paged table cannot be edited; trying to edit
 * one pages the table to the left instead.
 */
class EncryptedSecret implements EditorSupplier {

    final TableWidget owner;

    EncryptedSecret(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public CellEditor getCellEditor(Object element, Composite parent) {
        return null;
    }

    @Override
    public boolean canEdit(Object element) {
        owner.scrollLeft();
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
