package t3.utils.docsview.editors;

import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureSettings;
import t3.utils.EvaluationContext;
import t3.utils.docsview.base.ValueEditorDialog;

/**
 * "Editor: Code": the JavaScript of a Code value.
 */
public class ShareApiConfig extends ValueEditorDialog {

    final CaptureSettings operation;
    private Text codeText;
    private String code = "";

    public ShareApiConfig(Shell parentShell, EvaluationContext codec, CaptureSettings operation) {
        super(parentShell, codec);
        this.operation = operation;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Code");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        codeText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 240;
        codeText.setLayoutData(data);
        codeText.setText(code);
        Button history = HistoryOption.create(area, operation);
        if (history != null)
            history.addSelectionListener(new HistoryCheckFromDialogListener(this, history));
        return area;
    }

    @Override
    public int open() {
        if (operation != null)
            operation.clearOverride();
        return super.open();
    }

    /** A null value starts with empty code. */
    public void setInput(Code value) {
        code = value == null ? "" : value.getCode();
    }

    @Override
    public void setInput(Object value) {
        setInput((Code) value);
    }

    @Override
    protected void okPressed() {
        code = codeText.getText();
        super.okPressed();
    }

    public Code buildCode() {
        return new Code(code);
    }

    @Override
    public Object getEditedValue() {
        return buildCode();
    }
}
