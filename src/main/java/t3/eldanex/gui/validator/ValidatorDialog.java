package t3.eldanex.gui.validator;

import org.bson.BsonDocument;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection3;
import t3.eldanex.gui.collection.ValidatorInfo;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * "Validator": the validation rules of a collection (a query document as JSON), with its
 * validation level and action. On OK the edited rules are in getValidatorInfo(); the caller
 * compares them with the rules it opened the dialog with and saves them.
 */
public class ValidatorDialog extends Dialog {

    private static final String[] LEVELS = { "strict", "moderate", "off" };
    private static final String[] ACTIONS = { "error", "warn" };

    private final Connection3 connection;
    private final String databaseName;
    private String collectionName;
    private ValidatorInfo info = new ValidatorInfo();
    private ValidatorInfo edited;

    private Text validatorText;
    private Combo levelCombo;
    private Combo actionCombo;

    public ValidatorDialog(Shell parent, Connection3 connection, String databaseName) {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /** The rules the dialog starts with. */
    public void setInfo(ValidatorInfo info) {
        this.info = info;
    }

    /** The rules as the user left them; null until OK was pressed. */
    public ValidatorInfo getValidatorInfo() {
        return edited;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Validator: " + databaseName + "." + collectionName
                + (connection != null ? " (" + connection.getDisplayName() + ")" : ""));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Label label = new Label(area, SWT.NONE);
        label.setText("Validator (JSON):");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        validatorText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        textData.widthHint = 520;
        textData.heightHint = 260;
        validatorText.setLayoutData(textData);
        if (info.validator != null && !info.validator.isEmpty()) {
            validatorText.setText(info.validator.toJson(JsonWriterSettings.builder().indent(true).build()));
        }

        levelCombo = combo(area, "Validation level:", LEVELS, info.validationLevel);
        actionCombo = combo(area, "Validation action:", ACTIONS, info.validationAction);
        return area;
    }

    private static Combo combo(Composite parent, String text, String[] items, String selected) {
        new Label(parent, SWT.NONE).setText(text);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        int index = java.util.Arrays.asList(items).indexOf(selected);
        combo.select(index < 0 ? 0 : index);
        return combo;
    }

    /** Accepts the rules only when the JSON parses; otherwise says why and stays open. */
    @Override
    protected void okPressed() {
        ValidatorInfo result = new ValidatorInfo();
        String json = validatorText.getText();
        try {
            result.validator = json.isBlank() ? new BsonDocument() : BsonDocument.parse(json);
        } catch (JsonParseException | IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Validator", "The validator is not valid JSON: " + e.getMessage());
            return;
        }
        result.validationLevel = levelCombo.getText();
        result.validationAction = actionCombo.getText();
        edited = result;
        super.okPressed();
    }
}
