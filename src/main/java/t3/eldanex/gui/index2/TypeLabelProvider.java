package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField2;
import t3.eldanex.gui.index.options.IndexType;

/**
 * The index type column: the type's description ("1 (asc)", "text"...), or the raw value when
 * the server version knows no such type.
 */
class TypeLabelProvider extends ColumnLabelProvider {

    final IndexFieldsPanel panel;
    final IndexDialogContext context;

    TypeLabelProvider(IndexFieldsPanel panel, IndexDialogContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof DocumentField2 field)) {
            return "";
        }
        IndexType type = IndexType.fromValue(field.getValue(), context.getServerVersion());
        return type != null ? type.getDescription() : String.valueOf(field.getValue());
    }
}
