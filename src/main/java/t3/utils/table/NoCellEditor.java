package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor supplier for columns that cannot be edited.
 */
class NoCellEditor implements EditorSupplier {

    final TableColumnImpl owner;

    NoCellEditor(final TableColumnImpl owner) {
        this.owner = owner;
    }

    /**
     * @return null (editing not supported)
     */
    @Override
    public CellEditor getCellEditor(final Object element, final Composite parent) {
        return null;
    }

    /**
     * Always false, which makes the column read-only; getValue returns null and setValue ignores
     * its input.
     */
    @Override
    public boolean canEdit(final Object obj) {
        return false;
    }

    /**
     * @return null
     */
    @Override
    public Object getValue(final Object obj) {
        return null;
    }

    /**
     * Does nothing, so any value written to this column is discarded.
     */
    @Override
    public void setValue(final Object obj, final Object value) {
    }

}
