/*
 * Dialog that edits a CodeWithScope value in two text editors, one for the code and one for the
 * scope rendered as JSON, shown as "Code" and "Scope" sections of an AggregationToolBar. setInput
 * stores the value, and refreshEditors copies it into both IDocuments once they exist. On OK the
 * scope text is parsed into a Document, and getEditedValue combines the current code text with
 * that parsed scope. When the capture operation has started, a check box lets the user set the
 * operation's override flag.
 */
package t3.utils.docsview.editors;

import org.bson.Document;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureSettings;
import t3.utils.DocumentConverter;
import t3.utils.EvaluationContext;
import t3.utils.FormattedText;
import t3.utils.Platform;
import t3.utils.docsview.base.ValueEditorDialog;
import app.utils.document.DocumentValue;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.parsing.JsonParseException;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.FieldListConverter;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class CodeWithScopeDialog extends ValueEditorDialog {
    /**
     * Capture operation whose started, forced, paused and capture-updates flags decide whether the
     * history check box appears and is enabled; open clears its override flag and the check box
     * listener sets it.
     */
    final CaptureSettings operation;

    private CodeWithScope codeWithScope;
    private IDocument codeDocument;
    private IDocument scopeDocument;
    /**
     * Scope parsed from the scope editor by okPressed; it stays null until OK has parsed it, and
     * it becomes an empty Document when the scope text is empty.
     */
    private Document scopeValue = null;
    AggregationToolBar scopeSection;
    Composite scopeComposite;

    public CodeWithScopeDialog(Shell parentShell, EvaluationContext codec, CaptureSettings operation) {
        super(parentShell, codec);
        this.operation = operation;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Code with Scope");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // base composite lay-out
        container.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        // The tool bar holds both editors as switchable sections, and okPressed uses it to bring
        // the scope section forward after a parse error.
        scopeSection = new AggregationToolBar(container, true);
        scopeSection.setLayoutData(
                GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL).setGrabExcessSpace(true, true)
                        .build());

        Composite innerComposite = new Composite(scopeSection, 0);
        innerComposite.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).build());

        // Each editor asks for 450 pixels of width and about ten scaled line heights; on macOS no
        // border style is used.
        EditorContext codeEditor = new EditorContext(innerComposite, Platform.isMac() ? SWT.NONE : SWT.BORDER,
                EditorLanguage.JAVA_JSON, 6);
        codeEditor.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
                .setGrabExcessSpace(true, true).setSizeHint(450, WidgetUtils.scale(codeEditor.getLineHeight() * 10))
                .build());

        codeDocument = codeEditor.getDocument();

        scopeSection.addSection("Code", innerComposite);

        scopeComposite = new Composite(scopeSection, 0);
        scopeComposite.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).build());

        EditorContext scopeEditor = new EditorContext(scopeComposite, Platform.isMac() ? SWT.NONE : SWT.BORDER,
                EditorLanguage.JAVA_JSON, 6);
        scopeEditor.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
                .setGrabExcessSpace(true, true).setSizeHint(450, WidgetUtils.scale(scopeEditor.getLineHeight() * 10))
                .build());

        scopeDocument = scopeEditor.getDocument();

        scopeSection.addSection("Scope", scopeComposite);

        // Fills the editors if setInput already ran before the dialog area was created;
        // refreshEditors returns early until both documents and an input exist, so setInput may
        // come before or after this point.
        refreshEditors();

        // The history option appears only once the operation has started and is added to parent
        // below the container; it is enabled only when the operation is forced, paused and
        // capturing updates, and the box starts ticked when updates are captured.
        if (operation.getStarted()) {
            Composite historyComposite = new Composite(parent, 0);
            historyComposite.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

            Button button = new Button(historyComposite, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL).setGrabExcessSpace(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            button.setEnabled(operation.getForced() && operation.getPaused() && operation.getCaptureUpdates());
            button.setSelection(operation.getCaptureUpdates());
            // Toggling the box passes its selection straight to operation.setOverride.
            button.addSelectionListener(new HistoryCheckFromCodeDialogListener(this, button));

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
            // Any override left from an earlier opening is cleared, so the override reflects only
            // a choice made in this dialog.
            operation.clearOverride();
        }

        return super.open();
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setInput(Object value) {
        // A null input is ignored and leaves any previous value in place.
        if (null == value)
            return;
        codeWithScope = (CodeWithScope) value;
        refreshEditors();
    }

    private void refreshEditors() {
        if (codeDocument == null || scopeDocument == null || codeWithScope == null)
            return;
        CodeWithScope cws = codeWithScope;
        codeDocument.set(cws.getCode());

        // The BSON scope is turned into a Document and rendered with the context's default format,
        // so the user edits it as JSON text.
        Document javaScope = DocumentConverter.toDocument( cws.getScope());
        FormattedText jsonText = codec.getDefaultFormat().formatDocument(javaScope);
        scopeDocument.set(jsonText.text);
    }

    public CodeWithScope buildCodeWithScope() {
        // The code text is read from the editor as it is now, while the scope is the value that
        // okPressed last parsed, which is null before OK.
        return new CodeWithScope(codeDocument.get(), scopeValue);
    }

    @Override
    protected void okPressed() {
        try {
            // Empty scope text becomes an empty Document rather than a parse error.
            if (scopeDocument.get().length() > 0) {
                JsonParser2 parser = new JsonParser2();
                DocumentValue v = parser.parse(scopeDocument.get(), false);
                scopeValue = FieldListConverter.toDocument(v);
            } else
                scopeValue = new Document();
        } catch (JsonParseException jpe) {
            // On a parse error the dialog stays open: the error is shown, the scope section is
            // brought forward, and super.okPressed is skipped so the value is not accepted.
            MessageDialogs.showError(getShell(),
                    "Error",
                    String.format("The provided Scope seems not to be a valid JSON document.%n%nPlease update the content of the Scope"),
                    jpe);
            scopeSection.showSection(scopeComposite);
            return;
        }

        super.okPressed();
    }

    @Override
    protected void initializeBounds() {
        // don't let the dialog shrink below its initial size
        super.initializeBounds();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getEditedValue() {
        return buildCodeWithScope();
    }

}
