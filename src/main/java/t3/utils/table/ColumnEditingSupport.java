/*
 * Adapts an EditorSupplier to JFace's EditingSupport, so the column viewer asks the supplier
 * whether a row is editable, which editor to open, and how to read and write the value. The host's
 * table is the editor's parent.
 */
package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.analytics.UsageTracker;

class ColumnEditingSupport extends EditingSupport {

    final EditorSupplier editorSupplier;
    final TableContainer host;

    ColumnEditingSupport(final TableContainer host, ColumnViewer viewer,
            EditorSupplier editorSupplier) {
        super(viewer);
        this.host = host;
        this.editorSupplier = editorSupplier;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        CellEditor cellEditor = editorSupplier.getCellEditor(element, this.host.table);
        // Usage is logged only when the supplier returns an editor, so columns without one are
        // never counted.
        if (cellEditor != null) {
            UsageTracker.INSTANCE.logInlineEditStarted();
        }
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return editorSupplier.canEdit(element);
    }

    @Override
    protected Object getValue(Object element) {
        return editorSupplier.getValue(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        editorSupplier.setValue(element, value);
    }
}
