package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the cells of one column in place: whether a row's cell can be edited, the editor for it,
 * and how the value is read from and written to the row.
 */
public interface EditorSupplier {

    CellEditor getCellEditor(Object element, Composite parent);

    boolean canEdit(Object element);

    Object getValue(Object element);

    void setValue(Object element, Object value);
}
