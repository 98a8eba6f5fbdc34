package t3.utils.export.ui.wizard.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.task.ui.TaskType;
import t3.tasks.ReadOnlyCheck;
import t3.utils.export.wizard.LoadTaskDialog;
import t3.utils.export.wizard.SourceExportWizard;
import t3.utils.gui.wizard.T3WizardDialog;

/**
 * The export wizard's dialog with a Load Task button: instead of finishing the wizard (OK, 0)
 * or cancelling (1), the user may load a saved task of one of the given kinds; the dialog then
 * closes with {@link #LOAD_TASK_ID} and {@link #getTask()} is the task to open.
 */
public class ExportSourceDialog extends T3WizardDialog {

    /** The return code for a saved task to open. */
    public static final int LOAD_TASK_ID = IDialogConstants.CLIENT_ID + 2;

    private final List<TaskType> taskTypes;
    private ReadOnlyCheck task;

    public ExportSourceDialog(Shell parent, SourceExportWizard wizard, Set<TaskType> taskTypes) {
        super(parent, wizard);
        this.taskTypes = new ArrayList<>(taskTypes);
    }

    /** The saved task chosen; null unless the dialog answered {@link #LOAD_TASK_ID}. */
    public ReadOnlyCheck getTask() {
        return task;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button load = createButton(parent, LOAD_TASK_ID, "Load Task...", false);
        load.setEnabled(!taskTypes.isEmpty());
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == LOAD_TASK_ID) {
            loadTask();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** Asks for a saved task of the first kind given; one chosen closes the wizard. */
    private void loadTask() {
        LoadTaskDialog dialog = new LoadTaskDialog(getShell(), taskTypes.get(0));
        if (dialog.open() == Window.OK && dialog.getSelectedItem() != null) {
            task = dialog.getSelectedItem();
            setReturnCode(LOAD_TASK_ID);
            close();
        }
    }
}
