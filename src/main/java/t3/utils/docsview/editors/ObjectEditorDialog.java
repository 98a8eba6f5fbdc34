/*
 * Dialog that edits a Document as JSON text in one editor. setInput converts the Document to a
 * FieldList, createDialogArea shows it through refreshText, and okPressed parses the text into a
 * new FieldList that getEditedValue converts back to a Document. The Validate and Format JSON
 * buttons parse the text without closing the dialog, and they move the caret to any parse error. A
 * started capture operation adds a history check box that sets its override flag.
 */
package t3.utils.docsview.editors;

import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureSettings;
import t3.utils.EvaluationContext;
import t3.utils.FormatOptions;
import t3.utils.FormattedText;
import t3.utils.Platform;
import t3.utils.docsview.base.ValueEditorDialog;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentValue;
import app.utils.document.FieldList;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.parsing.JsonParseException;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.uuid.DocumentSerializer;
import t3.utils.json.FieldListConverter;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class ObjectEditorDialog extends ValueEditorDialog {

    final CaptureSettings operation;
    /**
     * The value being edited; setInput sets it, and okPressed replaces it after a successful
     * parse.
     */
    FieldList document;
    EditorContext jsonEditor;

    protected static final int FORMAT_JSON_ID = 100;
    private static final int VALIDATE_ID = 101;
    /**
     * Result of the most recent successful validate call; okPressed reads it right after
     * validating.
     */
    private DocumentValue parsedValue;

    public ObjectEditorDialog(Shell parentShell, EvaluationContext codec, CaptureSettings operation) {
        super(parentShell, codec);
        this.operation = operation;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Object");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // base composite lay-out
        container.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        jsonEditor = new EditorContext(container, Platform.isMac() ? SWT.NONE : SWT.BORDER,
                EditorLanguage.JAVA_JSON, 1030);
        jsonEditor.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
                .setGrabExcessSpace(true, true).setSizeHint(450, WidgetUtils.scale(jsonEditor.getLineHeight()) * 10).build());
        // The text is filled only here, so setInput must be called before open for the value to
        // appear.
        refreshText();

        if (operation.getStarted()) {
            Composite historyComposite = new Composite(parent, 0);
            historyComposite.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

            Button button = new Button(historyComposite, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL).setGrabExcessSpace(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            button.setEnabled(operation.getForced() && operation.getPaused() && operation.getCaptureUpdates());
            button.setSelection(operation.getCaptureUpdates());
            // Same history rules as elsewhere: the box is enabled only when the operation is
            // forced, paused and capturing updates, and its listener passes the selection to
            // operation.setOverride.
            button.addSelectionListener(new HistoryCheckFromEncryptedSecretListener(this, button));

            Text t = new Text(historyComposite, SWT.WRAP);
            t.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL).setGrabExcessSpace(true, false).build());
            t.setEditable(false);
            t.setBackground(parent.getBackground());
            t.setText("This may increase the time necessary to complete this operation.");
            t.setEnabled(operation.getForced() && operation.getPaused() && operation.getCaptureUpdates());
        }

        return container;
    }

    @Override
    public int open() {
        if (operation != null) {
            // Clears any earlier override, so it reflects only this dialog's check box.
            operation.clearOverride();
        }

        return super.open();
    }

    private void refreshText() {
        if  (jsonEditor == null || document == null)
            return;
        // A new DocumentSerializer formatter renders the FieldList with the FIELD_VALUE_ONLY
        // option.
        FormattedText text = new DocumentSerializer().formatter().format(document, FormatOptions.FIELD_VALUE_ONLY);
        jsonEditor.setText(text.text);
    }

    private void formatJson() {
        // Formatting runs only on text that parses, so a bad document gets the validation message
        // instead.
        if (!validate(jsonEditor.getText()))
            return;
        jsonEditor.formatContent();

    }

    private boolean validate(String text) {
        try {
            // A failed parse leaves parsedValue unchanged; on success it holds the new parsed
            // value.
            parsedValue = new JsonParser2().parse(text, true);
        } catch (JsonParseException jpe) {
            MessageDialogs.showInformation(getShell(), "JSON Validation", jpe.getMessage() + " at line "
                    + jpe.getLine() + ", col " + jpe.getColumn());
            // The caret is set at the error's offset with an empty selection, and the text widget
            // takes focus, so the user lands on the problem.
            jsonEditor.setSelection(jpe.getOffset(), jpe.getOffset());
            jsonEditor.getViewer().getTextWidget().setFocus();
            return false;
        }

        return true;
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setInput(Object value) {
        Document doc = (Document) value;
        // The input is cast to Document and converted to a FieldList, which is held until
        // createDialogArea displays it.
        document = FieldListConverter.toFieldList(doc);
    }

    public Document buildDocument() {
        // Before OK this converts the original input back; after OK it converts the parsed text.
        return  FieldListConverter.toDocument(document);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, VALIDATE_ID, "Validate", false);
        createButton(parent, FORMAT_JSON_ID, "Format JSON", false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {

        // Validate and Format JSON are handled here without calling super, so the dialog stays
        // open; OK and Cancel fall through to the base handling.
        if (buttonId == VALIDATE_ID) {
            if (validate(jsonEditor.getText())) {
                MessageDialogs.showInformation(getShell(), "JSON Validation", "The text contains valid JSON.");
            }
        } else if (buttonId == FORMAT_JSON_ID) {
            formatJson();
        } else
            super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        if (!validate(jsonEditor.getText()))
            return;

        // The parsed top-level value is cast to FieldList, and its fields are copied in order into
        // a new FieldList, which replaces document before the dialog closes.
        FieldList l = new FieldList("");
        for (DocumentField2 n : ((FieldList) parsedValue).getFields(false)) {
            l.append(n);
        }

        this.document= l;

        super.okPressed();
    }

    @Override
    public Object getEditedValue() {
        return buildDocument();
    }

}
