package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Editing of a table cell as text; subclasses read and write the element's value.
 */
public abstract class TableEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    protected TableEditingSupport(TableViewer viewer) {
        super(viewer);
        editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
}
