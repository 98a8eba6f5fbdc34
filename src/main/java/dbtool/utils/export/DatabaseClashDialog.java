/*
 * Dialog shown when a database being copied clashes with one on the target server. It shows source
 * and target as name@server and lets the user create a copy under a new name, replace the target,
 * or append to it, or skip this database or, when applyToAll is set, all remaining ones. The radio
 * and checkbox listeners write the chosen CopyMode, the OK-button state and the apply-to-all flag
 * straight into package-private fields. The caller reads them through getCopyMode, getValue and
 * isApplyToAllChecked after the dialog returns, and tells OK from SKIP_CODE and SKIP_ALL_CODE by
 * the return code.
 */
package dbtool.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.export.wizard.pages.options.ExportOptionGroup;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.BaseDialog;

public class DatabaseClashDialog extends BaseDialog {
    /**
     * Return codes set by the Skip all and Skip buttons; callers compare the dialog's return code
     * against them.
     */
    public static final int SKIP_ALL_CODE = 7;
    public static final int SKIP_CODE = 9;

    private final String sourceServer;
    private final String targetServer;
    /**
     * Maps a proposed database name to an Optional message, where an empty Optional means the name
     * is free. When it is null, no check runs and OK keeps its default enabled state.
     */
    final Function nameClashChecker;
    private final boolean applyToAll;
    private final String databaseName;

    /**
     * The listener classes in this package update these widgets and choices directly as the user
     * acts.
     */
    Text nameText;
    CopyMode copyMode;
    private String selectedName;
    Button okButton;
    boolean applyToAllChecked;
    Button applyToAllButton;

    public DatabaseClashDialog(Shell parentShell, String dialogTitle, String labelMessage,
                               Function nameClashChecker, String databaseName,
                               String sourceServer, String targetServer, boolean applyToAll) {
        super(parentShell);
        this.nameClashChecker = nameClashChecker;
        this.databaseName = databaseName;
        this.sourceServer = sourceServer;
        this.targetServer = targetServer;
        this.applyToAll = applyToAll;
        // This matches the create-new radio button, which starts selected, so a dialog the user
        // does not touch copies under a new name.
        this.copyMode = CopyMode.CREATE_NEW_TARGET;
        this.selectedName = "";
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Database names clash");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setMinimumSize(500, 150).build());
        composite.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).spacing(10, 10).build());

        // createCopyModeOptions creates nameText, which createButtonsForButtonBar reads to set the
        // initial OK state.
        createSourceTargetLabels(composite);
        createCopyModeOptions(composite);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The apply-to-all checkbox goes into the button bar's own grid, so the grid gets extra
        // columns and unequal widths to hold a checkbox beside the push buttons. It starts
        // disabled and unchecked.
        if (applyToAll) {
            ((GridLayout) parent.getLayout()).numColumns += 2;
            ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
            applyToAllButton = new Button(parent, SWT.CHECK);
            applyToAllButton.setText("Apply for all remaining databases");
            applyToAllButton.setEnabled(false);
            applyToAllButton.setSelection(false);
            applyToAllButton.addSelectionListener(new ApplyAllListener(this));
        }

        // OK starts enabled only if the default name passes the clash check; for database sales
        // that name is Copy_of_sales. nameText must already exist at this point.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        if (okButton != null && nameClashChecker != null) {
            Optional message = (Optional) nameClashChecker.apply(nameText.getText());
            okButton.setEnabled(message.isEmpty());
        }
        createButton(parent, SKIP_CODE, "Skip", false);
        if (applyToAll) {
            createButton(parent, SKIP_ALL_CODE, "Skip all", false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The skip buttons close with their own code without going through okPressed, so
        // selectedName keeps the default name.
        if (buttonId == SKIP_ALL_CODE) {
            setReturnCode(SKIP_ALL_CODE);
            close();
        } else if (buttonId == SKIP_CODE) {
            setReturnCode(SKIP_CODE);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // The text is copied into a field because the caller reads getValue after the dialog has
        // closed and its widgets are gone.
        selectedName = nameText.getText();
        super.okPressed();
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    /**
     * Returns the default copy name until OK is pressed, and the edited text after that.
     */
    public String getValue() {
        return selectedName;
    }

    public boolean isApplyToAllChecked() {
        return applyToAllChecked;
    }

    private void createSourceTargetLabels(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The inner two-column grid pairs each caption with its value. Both values use the same
        // database name and differ only by server, as in sales@src and sales@dst.
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(2, 1).setGrabExcessSpace(true, false).build());
        composite.setLayout(LayoutBuilder.create().numColumns(1).extendedMargins(0, 0, 0, 0).build());

        Composite grid = new Composite(composite, SWT.NONE);
        grid.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        grid.setLayout(LayoutFactory.gridLayout(2));

        Label label1 = new Label(grid, SWT.NONE);
        label1.setText("Source Database:");
        Label value1 = new Label(grid, SWT.NONE);
        value1.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        value1.setText(databaseName + "@" + sourceServer);

        Label label2 = new Label(grid, SWT.NONE);
        label2.setText("Target Database:");
        Label value2 = new Label(grid, SWT.NONE);
        value2.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        value2.setText(databaseName + "@" + targetServer);
    }

    private void createCopyModeOptions(Composite parent) {
        ExportOptionGroup composite = new ExportOptionGroup(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().build());
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        // The three radio buttons share one parent, so selecting one deselects the others; the
        // replace and append listeners record their CopyMode when their button is selected.
        Button createDbButton = new Button(composite, SWT.RADIO);
        createDbButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(false, false).build());
        createDbButton.setText("Create new database with the name:");
        createDbButton.setSelection(true);
        createDbButton.addSelectionListener(new ExportDialogListener(this, createDbButton));

        Composite textComposite = new Composite(composite, SWT.NONE);
        textComposite.setLayout(LayoutBuilder.createBasic().extendedMargins(12, 0, 0, 0).build());
        textComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        nameText = new Text(textComposite, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
        // The modify listener is attached before the default text is set, so the setText call
        // below fires it once.
        nameText.addModifyListener(new NameModifyListener(this));

        String defaultName = "Copy_of_" + databaseName;
        nameText.setText(defaultName);
        // This keeps getValue meaningful even if the dialog closes without OK.
        selectedName = defaultName;

        Button replaceButton = new Button(composite, SWT.RADIO);
        replaceButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(false, false).build());
        replaceButton.setText("Replace the target database with the source database");
        replaceButton.addSelectionListener(new ReplaceTargetListener(this, replaceButton));

        Button appendButton = new Button(composite, SWT.RADIO);
        appendButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(false, false).build());
        appendButton.setText("Append the source database to the target database");
        appendButton.addSelectionListener(new AppendSelectionListener(this, appendButton));
    }
}
