package t3.utils.docsview.editors;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.capture.CaptureSettings;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentSerializer;
import t3.utils.docsview.base.ValueEditorDialog;
import t3.utils.docsview.editor.formats.TypedFormat;
import t3.utils.docsview.editor.widgets.TextValueEditor;
import t3.utils.docsview.editor.widgets.ValueEditor;

/**
 * Builds the input for a value of a field type, as the edit dialogs show it.
 */
public final class ValueEditors {

    private ValueEditors() {
    }

    /**
     * Every type is edited as text in its own notation (see TypedFormat); an object and code with
     * its scope can also be edited in their own editor, opened from the "..." button.
     */
    public static ValueEditor createEditor(FieldType type, Composite parent) {
        TextValueEditor editor = new TextValueEditor(parent, new TypedFormat(type), new DocumentSerializer());
        if (type == FieldType.OBJECT || type == FieldType.CODE_WITH_SCOPE) {
            GridLayout layout = new GridLayout(2, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            editor.setLayout(layout);
            editor.getText().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Button open = new Button(editor, SWT.PUSH);
            open.setText("...");
            open.setToolTipText("Edit in the " + type.getDescription() + " editor");
            open.addListener(SWT.Selection, e -> {
                // The owning dialog offers the Collection History choice, so this editor does not.
                ValueEditorDialog dialog = type == FieldType.OBJECT
                        ? new ObjectEditorDialog(editor.getShell(), new DocumentSerializer(), CaptureSettings.create())
                        : new CodeWithScopeDialog(editor.getShell(), new DocumentSerializer(), CaptureSettings.create());
                // Text that does not read as a value opens an empty editor.
                Object value = editor.result().getValue();
                dialog.setInput(value == null && type == FieldType.OBJECT ? new Document() : value);
                if (dialog.open() == Window.OK) {
                    editor.setValue(dialog.getEditedValue());
                }
            });
        }
        return editor;
    }
}
