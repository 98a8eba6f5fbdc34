package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.document.DocumentField2;

/**
 * Renames a key field in place. A blank name, or the name of another row, is not taken.
 */
class FieldNameEditingSupport extends EditingSupport {

    final IndexFieldsPanel panel;
    final IndexDialogContext context;
    private final TextCellEditor editor;

    FieldNameEditingSupport(IndexFieldsPanel panel, ColumnViewer viewer, IndexDialogContext context) {
        super(viewer);
        this.panel = panel;
        this.context = context;
        this.editor = new TextCellEditor(panel.table);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DocumentField2 && !context.isReadOnly();
    }

    @Override
    protected Object getValue(Object element) {
        return ((DocumentField2) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = StringUtils.trimToEmpty((String) value);
        DocumentField2 field = (DocumentField2) element;
        if (name.isEmpty() || name.equals(field.getName())) {
            return;
        }
        for (org.eclipse.swt.widgets.TableItem item : panel.table.getItems()) {
            if (name.equals(item.getText(0))) {
                return;
            }
        }
        field.setName(name);
        getViewer().update(element, null);
        panel.saveFields(context.getModel());
    }
}
