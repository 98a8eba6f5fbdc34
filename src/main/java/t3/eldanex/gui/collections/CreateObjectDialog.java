package t3.eldanex.gui.collections;

import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;

import app.utils.connman.Connection;
import t3.eldanex.gui.collection.ValidatorInfo;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * "Add Collection": the name and the options a collection is created with. The options come back
 * in the order createCollection takes them: capped with its size and document count, storage
 * engine options as JSON, the validator, the collation, time series with its expiry and settings,
 * and a clustered index on _id.
 */
public class CreateObjectDialog extends Dialog {

    private final Connection connection;
    private final String databaseName;

    private Text nameText;
    private Button cappedCheck;
    private Text sizeText;
    private Text maxDocsText;
    private Text storageText;
    private Text validatorText;
    private Combo levelCombo;
    private Combo actionCombo;
    private Text collationText;
    private Button timeSeriesCheck;
    private Text timeFieldText;
    private Text metaFieldText;
    private Combo granularityCombo;
    private Text expireText;
    private Button clusteredCheck;

    private String objectName;
    private boolean capped;
    private long maxSize;
    private long maxDocuments;
    private String storageOptions;
    private ValidatorInfo validatorInfo;
    private Optional<Document> collation = Optional.empty();
    private boolean timeSeries;
    private long expireAfterSeconds;
    private TimeSeriesOptions timeSeriesOptions;
    private ClusteredIndexOptions clusteredIndex;

    public CreateObjectDialog(Shell parent, Connection connection, String databaseName) {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add Collection to " + databaseName);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        nameText = labeled(area, "Collection name:");
        cappedCheck = check(area, "Capped collection");
        sizeText = labeled(area, "Maximum size (bytes):");
        maxDocsText = labeled(area, "Maximum documents:");
        storageText = labeled(area, "Storage engine options (JSON):");
        validatorText = labeled(area, "Validator (JSON):");
        levelCombo = combo(area, "Validation level:", "strict", "moderate", "off");
        actionCombo = combo(area, "Validation action:", "error", "warn");
        collationText = labeled(area, "Collation (JSON):");
        timeSeriesCheck = check(area, "Time series collection");
        timeFieldText = labeled(area, "Time field:");
        metaFieldText = labeled(area, "Meta field:");
        granularityCombo = combo(area, "Granularity:", "seconds", "minutes", "hours");
        expireText = labeled(area, "Expire after (seconds):");
        clusteredCheck = check(area, "Clustered index on _id");
        if (connection == null)
            nameText.setMessage("not connected");
        return area;
    }

    private static Text labeled(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    private static Button check(Composite parent, String label) {
        Button b = new Button(parent, SWT.CHECK);
        b.setText(label);
        b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return b;
    }

    private static Combo combo(Composite parent, String label, String... items) {
        new Label(parent, SWT.NONE).setText(label);
        Combo c = new Combo(parent, SWT.READ_ONLY);
        c.setItems(items);
        c.select(0);
        return c;
    }

    /**
     * Reads and checks the form; a missing name or text that does not parse keeps the dialog open
     * with a message.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            try {
                readForm();
            } catch (IllegalArgumentException e) {
                MessageDialogs.showError(getShell(), "Add Collection", e.getMessage());
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    private void readForm() {
        objectName = nameText.getText().trim();
        if (objectName.isEmpty() || objectName.contains("$"))
            throw new IllegalArgumentException("Please enter a valid collection name.");
        capped = cappedCheck.getSelection();
        maxSize = number(sizeText, "maximum size");
        maxDocuments = number(maxDocsText, "maximum documents");
        if (capped && maxSize <= 0)
            throw new IllegalArgumentException("A capped collection needs a maximum size.");
        storageOptions = storageText.getText().trim();
        validatorInfo = new ValidatorInfo();
        validatorInfo.validator = validatorText.getText().isBlank() ? new BsonDocument()
                : BsonDocument.parse(json(validatorText, "validator"));
        validatorInfo.validationLevel = levelCombo.getText();
        validatorInfo.validationAction = actionCombo.getText();
        collation = collationText.getText().isBlank() ? Optional.empty()
                : Optional.of(Document.parse(json(collationText, "collation")));
        timeSeries = timeSeriesCheck.getSelection();
        expireAfterSeconds = number(expireText, "expiry");
        timeSeriesOptions = null;
        if (timeSeries) {
            if (timeFieldText.getText().isBlank())
                throw new IllegalArgumentException("A time series collection needs a time field.");
            timeSeriesOptions = new TimeSeriesOptions(timeFieldText.getText().trim())
                    .granularity(TimeSeriesGranularity.valueOf(granularityCombo.getText().toUpperCase()));
            if (!metaFieldText.getText().isBlank())
                timeSeriesOptions.metaField(metaFieldText.getText().trim());
        }
        clusteredIndex = clusteredCheck.getSelection() ? new ClusteredIndexOptions(new Document("_id", 1), true) : null;
    }

    private static long number(Text text, String what) {
        String t = text.getText().trim();
        if (t.isEmpty())
            return 0;
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The " + what + " must be a whole number.");
        }
    }

    private static String json(Text text, String what) {
        String t = text.getText().trim();
        try {
            Document.parse(t);
            return t;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The " + what + " is not valid JSON: " + e.getMessage());
        }
    }

    public String getObjectName() {
        return objectName;
    }

    public boolean isCapped() {
        return capped;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxDocuments() {
        return maxDocuments;
    }

    public String getStorageOptions() {
        return storageOptions;
    }

    public ValidatorInfo getValidatorInfo() {
        return validatorInfo;
    }

    public Optional<Document> getCollation() {
        return collation;
    }

    public boolean isTimeSeries() {
        return timeSeries;
    }

    public long getExpireAfterSeconds() {
        return expireAfterSeconds;
    }

    public TimeSeriesOptions getTimeSeriesOptions() {
        return timeSeriesOptions;
    }

    public ClusteredIndexOptions getClusteredIndex() {
        return clusteredIndex;
    }
}
