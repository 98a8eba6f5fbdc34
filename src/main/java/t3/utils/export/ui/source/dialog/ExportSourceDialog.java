package t3.utils.export.ui.source.dialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.ConnectionTreeView;
import app.task.ui.TaskType;
import t3.tasks.ReadOnlyCheck;
import t3.transfer.TransferProvider;
import t3.transfer.types.TransferType;
import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportTarget;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.ui.source.ExportSourceModel;
import t3.utils.export.wizard.pages.options.LoadTaskPanel;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Starts an export: either pick what to export (items of the connection tree, or a collection
 * whose find or aggregation query result is exported) and go on to the export wizard, or open a
 * saved task of the given kinds. {@link #open()} answers 0 (OK) for the wizard, with the choice
 * in the model, 1 (Cancel) for nothing, and {@link #OPEN_TASK_ID} for the saved task given by
 * {@link #getSelectedProvider()}.
 */
public class ExportSourceDialog extends BaseDialog {

    /** The return code for a saved task to open. */
    public static final int OPEN_TASK_ID = IDialogConstants.CLIENT_ID + 1;

    private final ExportSourceModel model;
    private final Set<TaskType> taskTypes = new LinkedHashSet<>();
    private final List<Button> typeButtons = new ArrayList<>();
    private ConnectionTreeView tree;
    private ReadOnlyCheck chosenTask;
    private TransferProvider selectedProvider;
    private Button openTaskButton;

    public ExportSourceDialog(Shell parent, ExportSourceModel model, Set<TransferType> types) {
        super(parent);
        this.model = model;
        for (TransferType type : types) {
            taskTypes.add(type.getTaskType());
        }
        setDialogTitle("Export");
    }

    /** The saved task chosen; null unless the dialog answered {@link #OPEN_TASK_ID}. */
    public TransferProvider getSelectedProvider() {
        return selectedProvider;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().build());

        new Label(area, SWT.NONE).setText("Export from:");
        addTypeButton(area, "Items of the connection tree", ExportSourceType.CONNECTION_TREE_ITEM);
        addTypeButton(area, "The result of a find query on a collection", ExportSourceType.FIND_QUERY);
        addTypeButton(area, "The result of an aggregation on a collection", ExportSourceType.AGGREGATE_QUERY);
        typeButtons.get(model.getSourceType().ordinal()).setSelection(true);

        tree = new ConnectionTreeView(area, true, 12, this::onTreeSelection, null);
        tree.initialize();

        new Label(area, SWT.NONE).setText("Or open a saved task:");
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
        new LoadTaskPanel(tasks, onSelect, this::openTask, taskTypes);
        return area;
    }

    private void addTypeButton(Composite parent, String text, ExportSourceType type) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.addListener(SWT.Selection, e -> {
            if (button.getSelection()) {
                model.setSourceType(type);
                validateSelection();
            }
        });
        typeButtons.add(button);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        openTaskButton = createButton(parent, OPEN_TASK_ID, "Open Task", false);
        openTaskButton.setEnabled(false);
        createButton(parent, IDialogConstants.OK_ID, "Next", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == OPEN_TASK_ID) {
            openTask();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** Closes with the chosen saved task, when one is chosen and can be loaded. */
    private void openTask() {
        if (chosenTask != null && chosenTask.prepareLoad()) {
            selectedProvider = new TransferProvider(chosenTask);
            setReturnCode(OPEN_TASK_ID);
            close();
        }
    }

    /** The tree nodes become the model's sources; those that export nothing are left out. */
    private void onTreeSelection(IStructuredSelection selection) {
        List<SerializableExportSource> sources = new ArrayList<>();
        for (Object node : selection.toList()) {
            SerializableExportSource source = ExportTarget.fromTreeData(node);
            if (source != null) {
                sources.add(source);
            }
        }
        model.setSelection(sources);
        validateSelection();
    }

    /** Next needs a source; a query needs exactly one collection to run on. */
    @Override
    protected void validateSelection() {
        Button next = getButton(IDialogConstants.OK_ID);
        if (next == null) {
            return;
        }
        List<SerializableExportSource> sources = model.getSelection();
        boolean ok = model.getSourceType() == ExportSourceType.CONNECTION_TREE_ITEM
                ? !sources.isEmpty()
                : sources.size() == 1 && sources.get(0) instanceof CollectionSource;
        next.setEnabled(ok);
    }
}
