package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing of a row's cell as text, after which the row is saved: subclasses read and write the
 * cell's value (getValue, setValue) and store the changed row in {@link #save(Object)}.
 */
public abstract class ColumnEditAdapter extends EditingSupport {

    private final TextCellEditor editor;

    protected ColumnEditAdapter(ColumnViewer viewer) {
        super(viewer);
        editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    /** Stores the row once an edit of it was taken over. */
    protected abstract void save(Object element);

    @Override
    protected void saveCellEditorValue(CellEditor cellEditor, ViewerCell cell) {
        super.saveCellEditorValue(cellEditor, cell);
        save(cell.getElement());
    }
}
