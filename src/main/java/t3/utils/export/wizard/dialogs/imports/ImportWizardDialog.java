package t3.utils.export.wizard.dialogs.imports;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.jobs.model.ImportType;
import t3.tasks.ReadOnlyCheck;
import t3.transfer.TransferProvider;
import t3.utils.export.model.ImportResult;
import t3.utils.export.model.ImportWizardModel;
import t3.utils.export.wizard.pages.options.LoadTaskPanel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Asks which kind of import to start (JSON, CSV, SQL, BSON archive or folder, another
 * collection), offering the kinds given, in the order of ImportType. Confirming stores the choice
 * in the model and closes with OK (0); cancelling closes with CANCEL (1). A saved import task of
 * those kinds may be chosen instead: the dialog then closes with {@link #OPEN_TASK_ID} and
 * {@link #getFollowUp()} shows that task.
 */
public class ImportWizardDialog extends Dialog {

    private final ImportWizardModel model;
    private final Set<ImportType> offered;
    private ImportType chosen;
    private ReadOnlyCheck chosenTask;
    private TransferProvider followUp;
    private Button openTaskButton;

    /** The return code for a saved task to show. */
    public static final int OPEN_TASK_ID = IDialogConstants.CLIENT_ID + 1;

    public ImportWizardDialog(Shell parentShell, ImportWizardModel model, Set<ImportType> offered) {
        super(parentShell);
        this.model = model;
        this.offered = offered;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Import");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.createGrid().setMargins(15, 13).setSpacing(-1, 8).build());
        new Label(area, SWT.NONE).setText("Choose the kind of import:");
        Arrays.stream(ImportType.values()).filter(offered::contains).forEach(type -> {
            Button radio = new Button(area, SWT.RADIO);
            radio.setText(type.getDescription());
            radio.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            radio.addListener(SWT.Selection, e -> {
                if (radio.getSelection()) {
                    chosen = type;
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            });
        });

        new Label(area, SWT.NONE).setText("Or open a saved import task:");
        Composite tasks = new Composite(area, SWT.NONE);
        tasks.setLayout(LayoutBuilder.create().margins(0, 0).build());
        tasks.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 200).build());
        Consumer<List<ReadOnlyCheck>> onSelect = selected -> {
            chosenTask = selected.size() == 1 && !selected.get(0).isContainer() && !selected.get(0).isInvalid()
                    && !selected.get(0).isUnsupported() ? selected.get(0) : null;
            if (openTaskButton != null) {
                openTaskButton.setEnabled(chosenTask != null);
            }
        };
        new LoadTaskPanel(tasks, onSelect, this::openTask,
                offered.stream().map(ImportType::getTaskType).collect(Collectors.toSet()));
        return area;
    }

    /** The saved task chosen; null unless the dialog answered {@link #OPEN_TASK_ID}. */
    public TransferProvider getFollowUp() {
        return followUp;
    }

    /** Closes with the chosen saved task, when one is chosen and can be loaded. */
    private void openTask() {
        if (chosenTask != null && chosenTask.prepareLoad()) {
            followUp = new TransferProvider(chosenTask);
            setReturnCode(OPEN_TASK_ID);
            close();
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == OPEN_TASK_ID) {
            openTask();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        openTaskButton = createButton(parent, OPEN_TASK_ID, "Open Task", false);
        openTaskButton.setEnabled(false);
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setText("Next");
        getButton(IDialogConstants.OK_ID).setEnabled(chosen != null);
    }

    @Override
    protected void okPressed() {
        model.setResult(new ImportResult(chosen));
        super.okPressed();
    }
}
