package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBRef;

import app.capture.CaptureSettings;
import app.utils.uuid.DocumentSerializer;
import t3.utils.EvaluationContext;
import t3.utils.docsview.base.ValueEditorDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * "Editor: DBRef": the collection, the id (as shell JSON, for example ObjectId("...")) and the
 * optional database of a reference. Reset shows the reference the dialog was opened with.
 */
public class ScopedPropertyStore extends ValueEditorDialog {

    final CaptureSettings operation;
    private DBRef input;
    private DBRef result;
    private Text collectionText;
    private Text idText;
    private Text databaseText;

    public ScopedPropertyStore(Shell parentShell, EvaluationContext codec, CaptureSettings operation) {
        super(parentShell, codec);
        this.operation = operation;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: DBRef");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        collectionText = field(area, "Collection:");
        idText = field(area, "Id:");
        databaseText = field(area, "Database (optional):");
        Button reset = new Button(area, SWT.PUSH);
        reset.setText("Reset");
        reset.addSelectionListener(new ResetSelectionListener(this));
        Button history = HistoryOption.create(area, operation);
        if (history != null)
            history.addSelectionListener(new HistoryCheckFromCellEditorListener(this, history));
        resetValue();
        return area;
    }

    private static Text field(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 360;
        text.setLayoutData(data);
        return text;
    }

    @Override
    public int open() {
        if (operation != null)
            operation.clearOverride();
        return super.open();
    }

    /** A DBRef to edit; any other value starts an empty reference. */
    @Override
    public void setInput(Object value) {
        input = value instanceof DBRef ? (DBRef) value : null;
        result = input;
    }

    /** Shows the reference the dialog was given again. */
    void resetValue() {
        if (collectionText == null)
            return;
        collectionText.setText(input == null ? "" : input.getCollectionName());
        idText.setText(input == null ? "" : new DocumentSerializer().formatValue(input.getId(), true));
        databaseText.setText(input == null || input.getDatabaseName() == null ? "" : input.getDatabaseName());
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            String collection = collectionText.getText().trim();
            if (collection.isEmpty()) {
                MessageDialogs.showError(getShell(), "Editor: DBRef", "Please enter the collection.");
                return;
            }
            Object id;
            try {
                id = new DocumentSerializer().serializeValue(new JsonParser2().parse(idText.getText(), true));
            } catch (Exception e) {
                MessageDialogs.showError(getShell(), "Editor: DBRef", "The id is not valid: " + e.getMessage());
                return;
            }
            String db = databaseText.getText().trim();
            result = db.isEmpty() ? new DBRef(collection, id) : new DBRef(db, collection, id);
        }
        super.buttonPressed(buttonId);
    }

    public DBRef buildDbRef() {
        return result;
    }

    @Override
    public Object getEditedValue() {
        return buildDbRef();
    }
}
