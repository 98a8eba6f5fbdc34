package t3.utils.docsview.editors;

import java.util.Base64;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;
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

import app.capture.CaptureSettings;
import app.utils.uuid.Codec;
import app.utils.uuid.LegacyUuidCodec;
import app.utils.uuid.UuidStringCodec;
import t3.utils.EvaluationContext;
import t3.utils.docsview.base.ValueEditorDialog;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * "Editor: Binary": the subtype and the bytes of a binary value. UUID subtypes (3 and 4) are
 * written as a UUID string (subtype 3 in the byte order the settings choose), any other subtype
 * as base64. Choosing another subtype shows the same bytes in that subtype's notation.
 */
public class StageNode extends ValueEditorDialog {

    private static final byte[] SUBTYPES = { BsonBinarySubType.BINARY.getValue(), BsonBinarySubType.FUNCTION.getValue(),
            BsonBinarySubType.OLD_BINARY.getValue(), BsonBinarySubType.UUID_LEGACY.getValue(),
            BsonBinarySubType.UUID_STANDARD.getValue(), BsonBinarySubType.MD5.getValue(),
            BsonBinarySubType.ENCRYPTED.getValue(), BsonBinarySubType.COLUMN.getValue(),
            BsonBinarySubType.SENSITIVE.getValue(), BsonBinarySubType.USER_DEFINED.getValue() };
    private static final String[] NAMES = { "Generic binary (0)", "Function (1)", "Old binary (2)", "UUID, legacy (3)",
            "UUID (4)", "MD5 (5)", "Encrypted (6)", "Compressed column (7)", "Sensitive (8)", "User defined (128)" };

    final CaptureSettings operation;
    Combo combo;
    Text dataText;
    String savedText = "";
    boolean selectionMade;

    private byte subtype = BsonBinarySubType.BINARY.getValue();
    private byte[] data = new byte[0];

    public StageNode(Shell parentShell, EvaluationContext codec, CaptureSettings operation) {
        super(parentShell, codec);
        this.operation = operation;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Binary");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Subtype:");
        combo = new Combo(area, SWT.DROP_DOWN);
        for (int i = 0; i < SUBTYPES.length; i++) {
            combo.add(NAMES[i]);
            combo.setData("index:" + i, SUBTYPES[i]);
            if (SUBTYPES[i] == subtype)
                combo.select(i);
        }
        combo.addSelectionListener(new ComboSelectionListener(this));
        combo.addFocusListener(new ValueFocusListener(this));
        new Label(area, SWT.NONE).setText("Data:");
        dataText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        data.heightHint = 80;
        dataText.setLayoutData(data);
        dataText.setText(format(subtype, this.data));
        Button history = HistoryOption.create(area, operation);
        if (history != null)
            history.addSelectionListener(new HistoryCheckFromBinaryEditorListener(this, history));
        return area;
    }

    @Override
    public int open() {
        if (operation != null)
            operation.clearOverride();
        return super.open();
    }

    /** The value to edit; the dialog shows it when it opens. */
    public void setInput(Binary value) {
        subtype = value.getType();
        data = value.getData();
    }

    @Override
    public void setInput(Object value) {
        setInput((Binary) value);
    }

    /**
     * Switches to another subtype: the bytes typed so far are kept and shown in the new
     * subtype's notation. Text that cannot be read keeps the old subtype and is reported.
     */
    void applyValue(byte newSubtype) {
        try {
            data = parse(subtype, dataText.getText());
            subtype = newSubtype;
            dataText.setText(format(subtype, data));
        } catch (IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Editor: Binary", e.getMessage());
            selectCurrentSubtype();
        }
    }

    /** Enter in the subtype combo: the chosen entry is applied, or the current one restored. */
    void commitSelection() {
        int index = combo.getSelectionIndex();
        if (index >= 0)
            applyValue((Byte) combo.getData("index:" + index));
        else
            selectCurrentSubtype();
    }

    private void selectCurrentSubtype() {
        for (int i = 0; i < SUBTYPES.length; i++) {
            if (SUBTYPES[i] == subtype)
                combo.select(i);
        }
    }

    /** The binary as typed; throws IllegalArgumentException when the data text cannot be read. */
    public Binary buildBinary() {
        return new Binary(subtype, data);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            try {
                data = parse(subtype, dataText.getText());
            } catch (IllegalArgumentException e) {
                MessageDialogs.showError(getShell(), "Editor: Binary", e.getMessage());
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    @Override
    public Object getEditedValue() {
        return buildBinary();
    }

    private static Codec uuidCodec(byte subtype) {
        if (subtype == BsonBinarySubType.UUID_LEGACY.getValue())
            return new LegacyUuidCodec();
        if (subtype == BsonBinarySubType.UUID_STANDARD.getValue())
            return new UuidStringCodec();
        return null;
    }

    private static String format(byte subtype, byte[] bytes) {
        Codec codec = uuidCodec(subtype);
        if (codec != null && bytes.length == 16)
            return codec.formatUuid(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] parse(byte subtype, String text) {
        Codec codec = uuidCodec(subtype);
        String t = text.trim();
        if (codec != null) {
            try {
                return codec.parseUuid(t);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(codec.invalidInputMessage(t));
            }
        }
        try {
            return Base64.getDecoder().decode(t.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The data is not valid base64: " + e.getMessage());
        }
    }
}
