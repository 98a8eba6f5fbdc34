/*
 * Asks whether to turn on Collection History, offering Enable and Don't enable buttons plus two
 * checked boxes for recording deletions and updates. createDialogArea adds the boxes and stores
 * their starting state in two fields that the getters read. updateEnableState keeps Enable usable
 * only while at least one box is checked, and needs the dialog's buttons to exist already when a
 * box changes.
 */
package app.galtator.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class GaltaTorDialog extends MessageDialog {

    /**
     * Button indexes follow the order of the label array passed to the superclass, so Enable is
     * index 0 and Don't enable index 1; reordering that array must keep these in step.
     */
    public static final int ENABLE_INDEX = 0;
    public static final int DONT_ENABLE_INDEX = 1;

    private static final String ENABLE_LABEL = "Enable";
    private static final String DONT_ENABLE_LABEL = "Don't enable";
    private static final String title = "Enable Collection History";
    private static final char BULLET = '\u2022';
    private static final String message
            = "You can restore documents that you have updated or deleted using the Mongrove user interface with Collection History, located in the connection tree.\n\n"
            + "To manage Collection History settings:\n"
            + " " + BULLET + " Use Preferences to apply global settings\n"
            + " " + BULLET + " Use Connection Manager to apply settings for individual connections";

    public GaltaTorDialog(Shell parentShell) {
        super(parentShell,
              title,
              null,
              message,
              2,
              new String[]{ENABLE_LABEL, DONT_ENABLE_LABEL},
              ENABLE_INDEX
        );
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        GridData gridData = GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build();
        area.setLayoutData(gridData);
        GridLayout layout = LayoutBuilder.createGrid()
                .setNumColumns(1)
                .setEqualWidth(false)
                .build();
        area.setLayout(layout);

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        panel.setLayout(LayoutBuilder.createRow()
                .setNumColumns(1)
                .build()
        );

        // Both boxes start checked, so Enable is usable when the dialog opens.
        Button deleteBtn = new Button(panel, SWT.CHECK);
        deleteBtn.setText("Record document deletion");
        deleteBtn.setSelection(true);

        Button updateBtn = new Button(panel, SWT.CHECK);
        updateBtn.setText("Record document update");
        updateBtn.setSelection(true);

        // Each box gets a listener holding the dialog and both boxes, which is what
        // updateEnableState needs to judge the pair rather than only the box that changed.
        deleteBtn.addSelectionListener(new CopyJob(this, deleteBtn, updateBtn));
        updateBtn.addSelectionListener(new ButtonSyncListener(this, deleteBtn, updateBtn));

        // Both fields read true here because the boxes were just checked; the getters return
        // whatever the fields hold when called.
        recordDeletion = deleteBtn.getSelection();
        recordUpdate = updateBtn.getSelection();
        return area;
    }

    /**
     * With both boxes unchecked, Enable is disabled and focus moves to Don't enable so it does not
     * rest on a disabled button; checking either box enables it again. Buttons are found by label
     * text, so these labels must match the ones given to the constructor.
     */
    final void updateEnableState(Button deleteBtn, Button updateBtn) {
        if (!deleteBtn.getSelection() && !updateBtn.getSelection()) {
            getButton(ENABLE_LABEL).setEnabled(false);
            getButton(DONT_ENABLE_LABEL).setFocus();
        } else {
            getButton(ENABLE_LABEL).setEnabled(true);
        }
    }

    public boolean isRecordDeletion() {
        return this.recordDeletion;
    }

    public boolean isRecordUpdate() {
        return this.recordUpdate;
    }

    boolean recordDeletion;
    boolean recordUpdate;
}
