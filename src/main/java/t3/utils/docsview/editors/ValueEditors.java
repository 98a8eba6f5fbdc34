package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import app.utils.uuid.DocumentSerializer;
import t3.utils.docsview.editor.formats.TypedFormat;
import t3.utils.docsview.editor.widgets.TextValueEditor;
import t3.utils.docsview.editor.widgets.ValueEditor;

/**
 * Builds the input for a value of a field type, as the edit dialogs show it.
 */
public final class ValueEditors {

    private ValueEditors() {
    }

    /** Every type is edited as text in its own notation (see TypedFormat). */
    public static ValueEditor createEditor(FieldType type, Composite parent) {
        return new TextValueEditor(parent, new TypedFormat(type), new DocumentSerializer());
    }
}
