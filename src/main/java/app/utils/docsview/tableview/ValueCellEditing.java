package app.utils.docsview.tableview;

import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureSettings;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentSerializer;
import t3.utils.docsview.base.CellEditor2;
import t3.utils.docsview.base.ValueEditorDialog;
import t3.utils.docsview.editors.BinaryCellEditor;
import t3.utils.docsview.editors.CodeCellEditor;
import t3.utils.docsview.editors.CodeWithScopeDialog;
import t3.utils.docsview.editors.DbPointerCellEditor;
import t3.utils.table.EditorSupplier;

/**
 * Edits the values of a column in place: binary, code, DBRef and code-with-scope values in their
 * own editor dialog, the other plain values as text in their type's notation. A cell can be edited when the
 * view is not read-only and the row's options allow editing its value; the new value keeps the
 * field's type and is written through the view.
 */
final class ValueCellEditing implements EditorSupplier {

    private final DocsTableView view;
    private final DocField column;
    private final DocumentSerializer serializer = new DocumentSerializer();

    ValueCellEditing(DocsTableView view, DocField column) {
        this.view = view;
        this.column = column;
    }

    private DocumentField2 field(Object row) {
        return column.getField((TableRow) row).orElse(null);
    }

    @Override
    public CellEditor getCellEditor(Object element, Composite parent) {
        CellEditor2 editor;
        switch (field(element).getType()) {
        case BINARY:
            editor = new BinaryCellEditor(parent, view.formatter);
            break;
        case CODE:
            editor = new CodeCellEditor(parent, view.formatter);
            break;
        case DBREF:
            editor = new DbPointerCellEditor(parent, view.formatter);
            break;
        case CODE_WITH_SCOPE:
            editor = new DialogEditor(parent, (shell, operation) -> new CodeWithScopeDialog(shell, view.formatter, operation));
            break;
        default:
            return new TextCellEditor(parent);
        }
        editor.setOperation(view.getEditContext());
        return editor;
    }

    @Override
    public boolean canEdit(Object element) {
        return !view.isReadOnly() && field(element) != null && view.dataSource.isValueAvailable(column, (TableRow) element);
    }

    /** Text for the text editor, the value itself for the dialog editors. */
    @Override
    public Object getValue(Object element) {
        DocumentField2 field = field(element);
        return DocumentSerializer.isConvertible(field.getType())
                ? Objects.toString(serializer.convert(field.getType(), field.getValue(), FieldType.STRING), "")
                : field.getValue();
    }

    @Override
    public void setValue(Object element, Object value) {
        DocumentField2 field = field(element);
        Object newValue = value instanceof String ? serializer.convert(FieldType.STRING, value, field.getType()) : value;
        view.setValue(field, field.getType(), newValue, view.getEditContext());
    }

    /** A cell edited in a dialog that takes the value and gives the edited one back. */
    private static final class DialogEditor extends CellEditor2 {
        private final BiFunction<Shell, CaptureSettings, ValueEditorDialog> dialog;

        DialogEditor(Composite parent, BiFunction<Shell, CaptureSettings, ValueEditorDialog> dialog) {
            super(parent);
            this.dialog = dialog;
        }

        @Override
        protected Object openDialogBox(Control cellEditorWindow) {
            ValueEditorDialog editor = dialog.apply(cellEditorWindow.getShell(), getOperation());
            editor.setInput(getValue());
            return editor.open() == Window.OK ? editor.getEditedValue() : null;
        }
    }
}
