/*
 * Builds the dialog that gathers export settings: target (clipboard or a file path), the fields to
 * include, the CSV format (preset, delimiter, quote, record separator) and two text options. The
 * result is not read from the widgets. Separate listener classes write the user's choices into
 * this dialog's package-private fields, and getExportOptions assembles them together with the
 * items panel's selected fields. csvFormat starts null and is created lazily by whichever format
 * listener fires first. createDialogArea builds everything through buildContents, one section
 * below the other.
 */
package app.export.dialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.formatoptions.DelimiterOption;
import t3.utils.export.formatoptions.RecordSeparatorOption;
import t3.utils.gui.RecordSeparatorPicker;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class ExportDialog extends TrayDialog {

    private Button clipboardButton;
    private Button fileButton;

    /**
     * Starts true to match selectClipboard, which addTargetSection calls once the target widgets
     * exist.
     */
    private boolean clipboardMode = true;
    /**
     * Kept in step with filePathText by its modify listener, so it holds whatever is typed or
     * picked.
     */
    String filePath = "";
    /**
     * Only handed to the ConnectionPanel that lists the exportable fields.
     */
    private final List rows;

    private ConnectionPanel itemsPanel;

    private Composite fileRow;
    Text filePathText;
    private ToolItem filePickerItem;

    /**
     * The listeners compare against the literal "Custom", so this text must stay identical to
     * theirs.
     */
    private static final String CUSTOM_PRESET = "Custom";
    /**
     * Null until a format-changing listener builds it from these fields or from the selected
     * preset. getExportOptions does not read it, so listeners must copy every change into
     * delimiter, quoteChar and separator.
     */
    CSVFormat csvFormat;
    /**
     * The defaults come from commons-csv's DEFAULT format: comma, double quote and "\r\n". They
     * match the preselected "Default" preset, COMMA delimiter and WINDOWS_LF separator, so an
     * untouched dialog exports with them.
     */
    char delimiter = CSVFormat.DEFAULT.getDelimiter();
    char quoteChar = CSVFormat.DEFAULT.getQuoteCharacter();
    String separator = CSVFormat.DEFAULT.getRecordSeparator();
    /**
     * Both flags start true; their checkboxes are initialised from these values.
     */
    boolean escapeControl = true;
    boolean nullsEmpty = true;

    public ExportDialog(Shell parentShell, List rows) {
        super(parentShell);
        this.rows = rows;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero margins plus fill-and-grab in both directions let the content follow the dialog's
        // size.
        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayout(LayoutBuilder.createGrid()
                .setMargins(0, 0)
                .build());
        wrapper.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build());

        buildContents(wrapper);

        return wrapper;
    }

    private void buildContents(Composite parent) {
        // Content grabs only horizontal space; the final spacer goes into the wrapper below it
        // rather than among the sections.
        Composite contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setLayout(LayoutBuilder.createGrid()
                .setPadding(15, 15, 10, 6)
                .setSpacing(SWT.DEFAULT, 15)
                .build());
        contentComposite.setLayoutData(GridDataBuilder.createFilled().
                setGrabExcessSpace(true, false).
                build());

        // Call order is the on-screen top-to-bottom order of the sections.
        addInfoSection(contentComposite);
        addTargetSection(contentComposite);
        WidgetUtils.addSpacer(contentComposite);
        addItemsSection(contentComposite);
        WidgetUtils.addSpacer(contentComposite);
        addFormatSection(contentComposite);
        WidgetUtils.addSpacer(contentComposite);
        addOptionsSection(contentComposite);
        WidgetUtils.addSpacer(parent);
    }

    private void addInfoSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(LayoutBuilder.createColumns()
                .setColumns(2)
                .build());
        section.setLayoutData(GridDataBuilder.createFilled()
                .setGrabExcessSpace(true, false)
                .build());

        Label infoImageLabel = new Label(section, SWT.NONE);
        infoImageLabel.setImage(IconRegistry2.getIcon(IconKey.Info));

        Label infoLabel = (Label) WidgetUtils.createLabel(section, false);
        infoLabel.setText("Documents removed after execution of comparison job will not appear in the export differences.");
    }

    private void addTargetSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(LayoutBuilder.createColumns()
                .setColumns(2)
                .build());
        section.setLayoutData(GridDataBuilder.createFilled()
                .setGrabExcessSpace(true, false)
                .build());

        Label sectionTitleLabel = new Label(section, SWT.NONE);
        sectionTitleLabel.setText("Export target");
        sectionTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        sectionTitleLabel.setLayoutData(GridDataBuilder.createFilled()
                .setSpan(2, 1)
                .build());

        // The two radio buttons get separate listener classes, each holding this dialog.
        clipboardButton = new Button(section, SWT.RADIO);
        clipboardButton.setText("Clipboard");
        clipboardButton.setLayoutData(GridDataBuilder.createFilled()
                .setSpan(2, 1)
                .build());
        clipboardButton.addSelectionListener(new ClipboardSelectionAdapter(this));

        fileButton = new Button(section, SWT.RADIO);
        fileButton.setText("File");
        fileButton.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .build());
        fileButton.addSelectionListener(new FileSelectionAdapter(this));

        // The row holding the path text and the picker toolbar; selectClipboard and selectFile
        // enable or disable it as a unit.
        fileRow = new Composite(section, SWT.NONE);
        fileRow.setLayout(LayoutBuilder.createColumns()
                .setColumns(2)
                .build());
        fileRow.setLayoutData(GridDataBuilder.createFilled()
                .setGrabExcessSpace(true, false)
                .build());

        filePathText = (Text) WidgetFactory2.TEXT.create(fileRow);
        filePathText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build());
        // Registered before setText below, so the default path also reaches filePath through the
        // modify event.
        filePathText.addModifyListener(e -> filePath = filePathText.getText());
        // Default target is Documents under the user's home; for a home of /home/me the text
        // becomes /home/me/Documents/differences.csv.
        filePathText.setText(Paths.get(System.getProperty("user.home"))
                + File.separator
                + "Documents"
                + File.separator
                + "differences.csv");

        ToolBar fileToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(fileRow);
        fileToolbar.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .build());
        filePickerItem = new ToolItem(fileToolbar, SWT.PUSH);
        filePickerItem.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
        // The picker listener receives this dialog and the content composite passed in as parent.
        filePickerItem.addSelectionListener(new FilePickerSelectionAdapter(this, parent));

        // Must run last here, because it touches both radio buttons, fileRow and filePickerItem,
        // which would still be null earlier.
        selectClipboard();
    }

    /**
     * Keeps the radio pair, the file row, the picker item and clipboardMode consistent; the
     * ToolItem's enabled state is set on its own call.
     */
    final void selectClipboard() {
        clipboardButton.setSelection(true);
        fileButton.setSelection(false);
        WidgetUtils.setEnabledRecursive(fileRow, false);
        filePickerItem.setEnabled(false);

        clipboardMode = true;
    }

    final void selectFile() {
        clipboardButton.setSelection(false);
        fileButton.setSelection(true);
        WidgetUtils.setEnabledRecursive(fileRow, true);
        filePickerItem.setEnabled(true);

        clipboardMode = false;
    }


    private void addFormatSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(LayoutBuilder.createColumns()
                .setColumns(2)
                .build());
        section.setLayoutData(GridDataBuilder.createFilled()
                .setGrabExcessSpace(true, false)
                .build());

        Label sectionTitleLabel = new Label(section, SWT.NONE);
        sectionTitleLabel.setText("CSV format");
        sectionTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        sectionTitleLabel.setLayoutData(GridDataBuilder.createFilled()
                .setSpan(2, 1)
                .build());

        Label presetLabel = new Label(section, SWT.NONE);
        presetLabel.setText("Preset:");
        presetLabel.setLayoutData(GridDataBuilder.create()
                .setGrabExcessSpace(false, false)
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .build());
        // "Custom" comes first, then each CSVFormat.Predefined name. The preset listener passes
        // these names to CSVFormat.valueOf, so they must stay the enum names.
        Combo presetCombo = (Combo) WidgetFactory2.COMBO.create(section);
        presetCombo.setLayoutData(GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .build());
        presetCombo.add(CUSTOM_PRESET);
        for (CSVFormat.Predefined predefined : CSVFormat.Predefined.values()) {
            presetCombo.add(predefined.toString());
        }
        presetCombo.select(presetCombo.indexOf(CSVFormat.Predefined.Default.toString()));

        // Three columns per row: label, control, and a third cell that is the "Other" composite in
        // the delimiter row and an empty label in the quote row.
        Group formatGroup = new Group(section, SWT.NONE);
        formatGroup.setLayout(LayoutBuilder.createGrid()
                .setColumns(3)
                .build());
        formatGroup.setLayoutData(GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(2, 1)
                .build());

        Label delimiterLabel = new Label(formatGroup, SWT.NONE);
        delimiterLabel.setText("Delimiter:");
        delimiterLabel.setLayoutData(GridDataBuilder.create()
                .build());
        Combo delimiterCombo = (Combo) WidgetFactory2.COMBO.create(formatGroup);
        delimiterCombo.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .build());
        // Each DelimiterOption description is listed, then "Other"; DelimiterSelectionAdapter maps
        // the selected text back through these descriptions.
        for (DelimiterOption delimiterOption : DelimiterOption.values()) {
            delimiterCombo.add(delimiterOption.getDescription());
        }
        delimiterCombo.add("Other");
        delimiterCombo.select(delimiterCombo.indexOf(DelimiterOption.COMMA.getDescription()));

        Composite otherComposite = new Composite(formatGroup, SWT.NONE);
        otherComposite.setLayout(LayoutBuilder.createGrid()
                .setColumns(3)
                .setMargins(0, 0)
                .build());
        otherComposite.setLayoutData(GridDataBuilder.create()
                .build());
        // Hidden until "Other" is chosen in the delimiter combo or a preset's delimiter matches no
        // DelimiterOption.
        otherComposite.setVisible(false);
        WidgetUtils.applyLayoutData(otherComposite, GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.FILL)
                .setSizeHint(1, 20)
                .build());
        Label otherLabel = new Label(otherComposite, SWT.NONE);
        otherLabel.setText("Other:");
        Text delimiterText = new Text(otherComposite, SWT.BORDER);
        delimiterText.setLayoutData(GridDataBuilder.create()
                .setSizeHint(30, SWT.DEFAULT)
                .build());
        // Each key release applies the first typed character as the delimiter.
        delimiterText.addKeyListener(new OtherDelimiterKeyAdapter(this, delimiterText));

        delimiterCombo.addSelectionListener(new DelimiterSelectionAdapter(
                this, presetCombo, delimiterCombo, otherComposite, delimiterText
        ));

        Label quoteLabel = new Label(formatGroup, SWT.NONE);
        quoteLabel.setText("Encapsulate complex values with:");
        quoteLabel.setLayoutData(GridDataBuilder.create()
                .build());
        Text quoteText = new Text(formatGroup, SWT.BORDER);
        quoteText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .build());
        // Starts as the default quote character, a double quote.
        quoteText.setText(CSVFormat.DEFAULT.getQuoteCharacter().toString());
        quoteText.addKeyListener(new CopyFormat(this, presetCombo, quoteText));

        // Empty filler for the third column, so the record separator row starts in the first
        // column.
        new Label(formatGroup, SWT.NONE);

        Label separatorLabel = new Label(formatGroup, SWT.NONE);
        separatorLabel.setText("Record separator:");
        separatorLabel.setLayoutData(GridDataBuilder.create()
                .build());
        // Offers every RecordSeparatorOption, labelled by description, with WINDOWS_LF
        // preselected.
        RecordSeparatorPicker recordSeparatorPicker = new RecordSeparatorPicker(
                formatGroup, Arrays.asList(RecordSeparatorOption.values()), RecordSeparatorOption.WINDOWS_LF,
                RecordSeparatorOption::getDescription);
        // The format is created lazily from the currently selected preset. Choosing a separator
        // then switches the preset to "Custom" and updates both csvFormat and the separator field,
        // keeping them in step.
        recordSeparatorPicker.<RecordSeparatorOption>onSelection(recordSeparator -> {
            if (csvFormat == null)
                csvFormat = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
            presetCombo.select(presetCombo.indexOf(CUSTOM_PRESET));
            csvFormat = csvFormat.withRecordSeparator(recordSeparator.getSeparator());
            separator = recordSeparator.getSeparator();
        });

        // init listener
        presetCombo.addSelectionListener(new PresetSelectionAdapter(
                this, presetCombo, delimiterText, delimiterCombo, otherComposite, quoteText, recordSeparatorPicker
        ));
    }

    /**
     * Single-column section with a bold title and two checkboxes.
     */
    private void addOptionsSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(LayoutBuilder.createColumns()
                .build());
        section.setLayoutData(GridDataBuilder.createFilled()
                .setGrabExcessSpace(true, false)
                .build());

        Label sectionTitleLabel = new Label(section, SWT.NONE);
        sectionTitleLabel.setText("Other options");
        sectionTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // This local Button shadows the boolean field of the same name, so the field is read
        // through this.escapeControl.
        Button escapeControl = new Button(section, SWT.CHECK);
        escapeControl.setText("Escape control characters in strings (with \\)");
        escapeControl.setLayoutData(GridDataBuilder.create().build());
        escapeControl.setSelection(this.escapeControl);
        // Each checkbox gets a listener class holding this dialog and the button
        // (EscapeControlSelectionAdapter and StageNode below).
        escapeControl.addSelectionListener(new EscapeControlSelectionAdapter(this, escapeControl));

        Button nullsEmpty = new Button(section, SWT.CHECK);
        nullsEmpty.setText("Leave null fields empty");
        nullsEmpty.setLayoutData(GridDataBuilder.create().build());
        nullsEmpty.setSelection(this.nullsEmpty);
        nullsEmpty.addSelectionListener(new StageNode(this, nullsEmpty));
    }

    /**
     * The only section that grabs vertical space, so the field list takes the extra height.
     */
    private void addItemsSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(LayoutBuilder.createColumns().build());
        section.setLayoutData(GridDataBuilder.createFilled().
                setGrabExcessSpace(true, true).
                build());

        // Kept so getExportOptions can ask it for the selected fields.
        itemsPanel = new ConnectionPanel(section, rows);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Buttons exist only after the superclass builds the bar; getButton may return null when
        // no OK button was created, hence the check.
        Control result = super.createButtonBar(parent);
        final Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setText("Export");
        }
        return result;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Export differences");
    }

    @Override
    protected Point getInitialSize() {
        // Height comes from the superclass's computed size; width is fixed at 600 units, scaled by
        // WidgetUtils.scaleHorizontal.
        Point initialSize = super.getInitialSize();
        initialSize.x = WidgetUtils.scaleHorizontal(600);
        return initialSize;
    }

    @Override
    protected Point getInitialLocation(Point toSize) {
        Shell parentShell = getParentShell();
        Rectangle parentShellBounds = parentShell.getBounds();
        // Centres the dialog on its parent: a parent at x=100 and 1000 wide with a 600-wide dialog
        // gives x = (1000 - 600) / 2 + 100 = 300.
        int x = (parentShellBounds.width - toSize.x) / 2 + parentShellBounds.x;
        int y = (parentShellBounds.height - toSize.y) / 2 + parentShellBounds.y;
        return new Point(x, y);
    }

    /**
     * itemsPanel is created in createDialogArea, so this must be called after the dialog's
     * contents exist. The CSV settings come from the plain fields, not from csvFormat.
     */
    public ExportOptions getExportOptions() {
        return new ExportOptions(clipboardMode, filePath, itemsPanel.getSelectedFields(),
                delimiter, quoteChar, separator,
                escapeControl, nullsEmpty);
    }
}
