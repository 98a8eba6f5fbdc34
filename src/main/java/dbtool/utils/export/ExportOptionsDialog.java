package dbtool.utils.export;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Modal prompt shown when a copied collection's name already exists on the target: append to it,
 * replace it or copy into a new collection, how documents with an existing _id are treated, and
 * whether documents and indexes are copied. The callers read the answers after it closes; a
 * checked "apply to all" box makes them reuse the answers for the remaining collections.
 */
public class ExportOptionsDialog extends BaseDialog {

    private final boolean showApplyToAll;
    private final boolean showCopyOptions;
    private final boolean showValidatorNotice;
    private final CopyModePreset preset;

    private String targetName;
    private CopyMode mode;
    private ImportConflictMode clashMode = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
    private boolean includeData = true;
    private boolean includeIndexes = true;
    private String applyAllLabel = "Apply to all remaining collections";
    private String sourceText = "";
    private String targetText = "";

    /** Mirrors the "apply to all" check box (see SelectionToggleListener). */
    boolean applyToAllChecked;

    private Text nameText;
    private Combo clashCombo;
    private Button dataButton;
    private Button indexesButton;

    /**
     * @param targetName          the suggested name of a new target collection
     * @param showApplyToAll      whether more collections follow, so the answers may be reused
     * @param showCopyOptions     whether the user chooses to copy documents and indexes; otherwise
     *                            both are copied
     * @param showValidatorNotice whether to tell that the source's validator is not copied
     * @param preset              the copy modes offered and the one selected first
     */
    public ExportOptionsDialog(Shell parentShell, String targetName, boolean showApplyToAll,
            boolean showCopyOptions, boolean showValidatorNotice, CopyModePreset preset) {
        super(parentShell);
        this.targetName = targetName;
        this.showApplyToAll = showApplyToAll;
        this.showCopyOptions = showCopyOptions;
        this.showValidatorNotice = showValidatorNotice;
        this.preset = preset;
        this.mode = preset.defaultCopyMode;
    }

    public void setApplyAllLabel(String applyAllLabel) {
        this.applyAllLabel = applyAllLabel;
    }

    /** The namespaces shown at the top, as collection@server. */
    public void setSourceAndTarget(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
            Connection2 targetConnection, String targetDatabase, String targetCollection) {
        sourceText = sourceDatabase + "." + sourceCollection + "@" + sourceConnection.getDisplayName();
        targetText = targetDatabase + "." + targetCollection + "@" + targetConnection.getDisplayName();
    }

    /** Selects the mode before the dialog opens; ignored when the preset does not offer it. */
    public void setMode(CopyMode mode) {
        if (preset.offeredCopyModes.contains(mode)) {
            this.mode = mode;
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Collection names clash");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setMinimumSize(500, 150).build());
        composite.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).spacing(10, 10).build());

        Composite grid = new Composite(composite, SWT.NONE);
        grid.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        grid.setLayout(LayoutFactory.gridLayout(2));
        new Label(grid, SWT.NONE).setText("Source Collection:");
        new Label(grid, SWT.NONE).setText(sourceText);
        new Label(grid, SWT.NONE).setText("Target Collection:");
        new Label(grid, SWT.NONE).setText(targetText);

        for (Object offered : preset.offeredCopyModes) {
            CopyMode copyMode = (CopyMode) offered;
            Button button = new Button(composite, SWT.RADIO);
            button.setText(copyMode.toLongDescription());
            button.setSelection(copyMode == mode);
            button.addListener(SWT.Selection, e -> {
                if (button.getSelection()) {
                    mode = copyMode;
                    updateEnablement();
                }
            });
            if (copyMode == CopyMode.CREATE_NEW_TARGET) {
                nameText = new Text(composite, SWT.BORDER);
                nameText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).setIndent(12, 0).build());
                nameText.setText(targetName);
            }
        }

        Composite clash = new Composite(composite, SWT.NONE);
        clash.setLayout(LayoutFactory.gridLayout(2));
        new Label(clash, SWT.NONE).setText("If _id exists:");
        clashCombo = new Combo(clash, SWT.READ_ONLY);
        for (ImportConflictMode m : ImportConflictMode.values()) {
            clashCombo.add(m.toLongDescription());
        }
        clashCombo.select(clashMode.ordinal());

        if (showCopyOptions) {
            dataButton = new Button(composite, SWT.CHECK);
            dataButton.setText("Copy documents");
            dataButton.setSelection(includeData);
            indexesButton = new Button(composite, SWT.CHECK);
            indexesButton.setText("Copy indexes");
            indexesButton.setSelection(includeIndexes);
        }
        if (showValidatorNotice) {
            new Label(composite, SWT.WRAP).setText("The source collection has a validator; it is not copied to the target.");
        }
        updateEnablement();
        return composite;
    }

    /** A new or replaced target has no clashing documents to treat, and only a new one is named. */
    private void updateEnablement() {
        if (nameText != null) {
            nameText.setEnabled(mode == CopyMode.CREATE_NEW_TARGET);
        }
        if (clashCombo != null) {
            clashCombo.setEnabled(mode == CopyMode.APPEND);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The check box goes into the button bar, as in the database clash dialog.
        if (showApplyToAll) {
            ((GridLayout) parent.getLayout()).numColumns += 2;
            ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
            Button applyToAll = new Button(parent, SWT.CHECK);
            applyToAll.setText(applyAllLabel);
            applyToAll.addSelectionListener(new SelectionToggleListener(this, applyToAll));
        }
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // The widgets are read at OK time; they are gone once the dialog closes.
        if (nameText != null) {
            targetName = nameText.getText();
        }
        clashMode = ImportConflictMode.values()[clashCombo.getSelectionIndex()];
        if (showCopyOptions) {
            includeData = dataButton.getSelection();
            includeIndexes = indexesButton.getSelection();
        }
        super.okPressed();
    }

    public CopyMode getMode() {
        return mode;
    }

    public ImportConflictMode getClashMode() {
        return clashMode;
    }

    public String getTargetName() {
        return targetName;
    }

    public boolean isIncludeData() {
        return includeData;
    }

    /** Whether the indexes are copied. */
    public boolean isIncludeIndexes() {
        return includeIndexes;
    }

    /** Whether the answers apply to all remaining collections. */
    public boolean isApplyToAll() {
        return applyToAllChecked;
    }
}
