package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing of a cell that runs an action (a menu, a dialog) instead of opening an editor in the
 * cell: when the user starts editing, onEdit is called and no cell editor appears.
 */
public abstract class ActionEditingSupport extends EditingSupport {

    protected ActionEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract void onEdit(Object element);

    @Override
    protected boolean canEdit(Object element) {
        onEdit(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

    /** Values change through the action, not through a cell editor. */
    @Override
    protected Object getValue(Object element) {
        return element;
    }

    @Override
    protected void setValue(Object element, Object value) {
        getViewer().update(element, null);
    }
}
