package app.task.ui;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DocumentTabs;
import t3.tasks.DateTimeState;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import t3.tasks.gui.TasksTab;
import t3.utils.ProcessTask;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The task dialog: a task's name, its type (with the kind of import as the secondary type) and
 * when it runs (once at a date and time, or every so many minutes, hours or days between two
 * days). OK, Apply and Save and continue store the task (see TaskPresenter) and stay locked while
 * a field is invalid; Run runs the stored task. Nothing runs a task by its schedule yet: the
 * schedule is stored with the task and shown in the tasks tab.
 */
public class TaskDialog extends Dialog {

    /** A read-only drop-down of task types that hands out the type picked. */
    static final class TypeCombo extends Combo {

        private final List<TaskType> types = new ArrayList<>();

        TypeCombo(Composite parent) {
            super(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        }

        /** The kinds of import stand as "Import" in the first combo and by their own names in the second. */
        void setTypes(List<TaskType> list, TaskType selected, boolean primary) {
            removeAll();
            types.clear();
            types.addAll(list);
            for (TaskType type : list) {
                add(primary && IMPORT_TYPES.contains(type) ? "Import" : type.getDescription());
            }
            if (list.contains(selected)) {
                select(list.indexOf(selected));
            }
            getParent().layout(true);
        }

        TaskType getSelectedData() {
            final int index = getSelectionIndex();
            return index < 0 ? null : types.get(index);
        }

        @Override
        protected void checkSubclass() {
        }
    }

    /** The kinds of a new task; imports stand under their first kind. */
    private static final List<TaskType> NEW_TYPES = List.of(TaskType.EXPORT, TaskType.JSON_IMPORT, TaskType.INTELLISHELL_SCRIPT);
    static final List<TaskType> IMPORT_TYPES = List.of(TaskType.JSON_IMPORT, TaskType.CSV_IMPORT, TaskType.SQL_IMPORT,
            TaskType.COLLECTION_IMPORT, TaskType.BSON_ARCHIVE_IMPORT, TaskType.BSON_FOLDER_IMPORT);
    static final String[] UNITS = {"Minutes", "Hours", "Days"};
    private static final int APPLY_ID = IDialogConstants.CLIENT_ID + 1;
    private static final int CONTINUE_ID = IDialogConstants.CLIENT_ID + 2;
    private static final int RUN_ID = IDialogConstants.CLIENT_ID + 3;
    private static final ObjectMapper JSON = new ObjectMapper();

    final TaskSettings settings;
    /** The task edited; apply writes the fields into it. */
    final ReadOnlyCheck context;
    final TaskPresenter presenter;
    /** The page's model is its presenter. */
    final TaskPresenter model;
    Consumer<Integer> changeListener;
    /** How the dialog was closed when not with OK alone (Save and continue). */
    DialogAction action;
    Button okButton;
    TypeCombo typeCombo;
    TypeCombo secondaryCombo;
    Text nameText;
    Button enableButton;
    Button onceButton;
    Button repeatButton;
    DateTime startDate;
    DateTime startTime;
    Text everyText;
    Combo unitCombo;
    DateTime fromDate;
    DateTime toDate;
    DateTimeFieldEditor startEditor;
    /** The run time the date editor showed last. */
    LocalDateTime start;
    private TaskType chosenType;
    private boolean valid;
    private final List<Button> lockedButtons = new ArrayList<>();

    public TaskDialog(TaskSettings settings, ReadOnlyCheck task) {
        super(settings.parentShell());
        this.settings = settings;
        this.context = task;
        this.presenter = new TaskPresenter(this);
        this.model = presenter;
        this.changeListener = settings.changeListener() != null ? settings.changeListener() : i -> validate();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(settings.titleSupplier() != null ? String.valueOf(settings.titleSupplier().get()) : "Task");
        shell.setImage(IconRegistry2.getIcon(IconKey.TasksSchedule));
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));

        new Label(area, SWT.NONE).setText("Name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(area, SWT.NONE).setText("Type:");
        typeCombo = new TypeCombo(area);
        secondaryCombo = new TypeCombo(area);
        final boolean typesEnabled = settings.enabledCheck() == null || Boolean.TRUE.equals(settings.enabledCheck().get());
        typeCombo.setEnabled(typesEnabled);
        secondaryCombo.setEnabled(typesEnabled);
        final TaskType type = settings.taskType() != null ? settings.taskType() : context.getTaskType();
        typeCombo.setTypes(typesEnabled ? NEW_TYPES : List.of(type), IMPORT_TYPES.contains(type) && typesEnabled ? TaskType.JSON_IMPORT : type, true);
        select(typeCombo.getSelectedData());
        typeCombo.addSelectionListener(new TaskTypeSelectionAdapter(this));
        secondaryCombo.addSelectionListener(new SecondaryTaskTypeSelectionAdapter(this));
        nameText.addModifyListener(new NameFieldModifyListener(this, nameText));

        final Group schedule = new Group(area, SWT.NONE);
        schedule.setText("Run times");
        schedule.setLayout(new GridLayout(6, false));
        schedule.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        enableButton = new Button(schedule, SWT.CHECK);
        enableButton.setText("Run on a schedule");
        enableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        final Button clear = new Button(schedule, SWT.PUSH);
        clear.setText("Clear");
        clear.addSelectionListener(new ClearSelectionAdapter(presenter));
        enableButton.addSelectionListener(new ForwardSelectionAdapter(this, new ActionHandler(e -> {
            updateScheduleControls();
            validate();
        })));

        onceButton = new Button(schedule, SWT.RADIO);
        onceButton.setText("Once at");
        startDate = new DateTime(schedule, SWT.DATE | SWT.DROP_DOWN);
        startTime = new DateTime(schedule, SWT.TIME | SWT.SHORT);
        final Button now = new Button(schedule, SWT.PUSH);
        now.setText("Now");
        now.addSelectionListener(new NavigateSelectionAdapter(this));
        final Label message = new Label(schedule, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        startEditor = new DateTimeFieldEditor(this, new DateTimeState(startDate, startTime), message);

        repeatButton = new Button(schedule, SWT.RADIO);
        repeatButton.setText("Every");
        everyText = new Text(schedule, SWT.BORDER);
        everyText.setLayoutData(new GridData(60, SWT.DEFAULT));
        unitCombo = new Combo(schedule, SWT.READ_ONLY | SWT.DROP_DOWN);
        unitCombo.setItems(UNITS);
        new Label(schedule, SWT.NONE).setText("from");
        fromDate = new DateTime(schedule, SWT.DATE | SWT.DROP_DOWN);
        new Label(schedule, SWT.NONE);
        new Label(schedule, SWT.NONE);
        new Label(schedule, SWT.NONE);
        new Label(schedule, SWT.NONE);
        new Label(schedule, SWT.NONE).setText("to");
        toDate = new DateTime(schedule, SWT.DATE | SWT.DROP_DOWN);

        onceButton.addSelectionListener(new ExclusiveToggleSelectionAdapter(this, onceButton, startDate, repeatButton, everyText,
                unitCombo, fromDate, toDate, this::updateScheduleControls));
        repeatButton.addSelectionListener(new JobApplySelectionAdapter(this, this::updateScheduleControls));
        unitCombo.addSelectionListener(new TimeFieldSelectionAdapter(this, unitCombo, everyText, enableButton));
        everyText.addModifyListener(e -> validate());
        for (DateTime date : List.of(startDate, startTime, fromDate, toDate)) {
            date.addListener(SWT.Selection, e -> validate());
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        final Button revert = createButton(parent, IDialogConstants.CLIENT_ID, "Revert", false);
        revert.addSelectionListener(new LoadSelectionAdapter(this));
        final Button run = createButton(parent, RUN_ID, "Run", false);
        run.setImage(IconRegistry2.getIcon(IconKey.TasksRun));
        // a task is run with its settings: one being created (none yet) has nothing to run
        run.setEnabled(context.getDefinition() != null);
        run.addSelectionListener(new TaskRunSelectionAdapter(this, context.getName()));
        run.addSelectionListener(new RunSelectionAdapter(this));
        final Button apply = createButton(parent, APPLY_ID, "Apply", false);
        apply.addSelectionListener(new ApplySelectionAdapter(presenter));
        final Button saveAndContinue = createButton(parent, CONTINUE_ID, "Save and continue", false);
        saveAndContinue.addSelectionListener(new SaveAndContinueAdapter(this));
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        okButton.addSelectionListener(new ConfirmSelectionAdapter(this));
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false)
                .addSelectionListener(new CancelSelectionAdapter(this));
        lockedButtons.addAll(List.of(apply, saveAndContinue, okButton));
        if (context.getDefinition() != null) {
            lockedButtons.add(run);
        }
        saveAndContinue.setEnabled(Boolean.TRUE.equals(settings.saveEnabled().get()));
        presenter.load();
    }

    /** Open to the dialog's own listeners, which close it with a code. */
    @Override
    protected void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    /** The buttons act through their own listeners only. */
    @Override
    protected void buttonPressed(int buttonId) {
    }

    /** Closing with OK (OK, Save and continue, Run) stores what the fields hold first. */
    @Override
    public boolean close() {
        if (getReturnCode() == OK && getShell() != null && !getShell().isDisposed()) {
            presenter.apply();
        }
        return super.close();
    }

    /** Lists the kinds of the type picked as secondary types, and picks the first. */
    void select(TaskType type) {
        secondaryCombo.setTypes(IMPORT_TYPES.contains(type) && typeCombo.isEnabled() ? IMPORT_TYPES : List.of(type), type, false);
        selectSecondary(type);
    }

    void selectSecondary(TaskType type) {
        chosenType = type;
        if (okButton != null) {
            validate();
        }
    }

    TaskType getChosenType() {
        return chosenType;
    }

    /** Records the run time the date editor shows. */
    void update(LocalDateTime value) {
        start = value;
    }

    /** Enables the controls of the schedule kind picked, all of them off while there is no schedule. */
    void updateScheduleControls() {
        final boolean on = enableButton.getSelection();
        onceButton.setEnabled(on);
        repeatButton.setEnabled(on);
        final boolean once = on && onceButton.getSelection();
        final boolean repeat = on && repeatButton.getSelection();
        startDate.setEnabled(once);
        startTime.setEnabled(once);
        everyText.setEnabled(repeat);
        everyText.setEditable(repeat);
        unitCombo.setEnabled(repeat);
        fromDate.setEnabled(repeat);
        toDate.setEnabled(repeat);
    }

    /** Checks the fields, shows what is wrong and locks OK, Apply and Save and continue meanwhile. */
    void validate() {
        String message = null;
        if (nameText.getText().trim().isEmpty()) {
            message = "The task needs a name.";
        } else if (chosenType == null) {
            message = "Choose the type of the task.";
        } else if (enableButton.getSelection() && onceButton.getSelection()) {
            if (!startEditor.date.toValue().isAfter(LocalDateTime.now())) {
                message = "The run time has passed.";
            }
        } else if (enableButton.getSelection()) {
            if (!everyText.getText().trim().matches("[1-9][0-9]{0,5}")) {
                message = "Type how often the task runs (a whole number).";
            } else if (unitCombo.getSelectionIndex() == -1) {
                message = "Choose minutes, hours or days.";
            } else if (dateOf(toDate).isBefore(dateOf(fromDate))) {
                message = "The last day comes before the first.";
            }
        }
        valid = message == null;
        for (Button button : lockedButtons) {
            if (!button.isDisposed()) {
                button.setEnabled(valid);
            }
        }
        startEditor.setMessage(message == null ? "" : message);
    }

    boolean isValid() {
        return valid;
    }

    static java.time.LocalDate dateOf(DateTime date) {
        return java.time.LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDay());
    }

    /** Edits a stored task; Save and continue opens the task's tab after. */
    public static void edit(Shell shell, ReadOnlyCheck task) {
        final TaskDialog dialog = new TaskDialog(new TaskFormBuilder().setTaskId(task.getUuid()).setParentId(task.getParentId())
                .setTaskName(task.getName()).setTaskType(task.getTaskType()).setParentShell(shell).setEnabledCheck(() -> false)
                .build(), task);
        if (dialog.open() == OK && dialog.action == DialogAction.SaveAndContinue) {
            DocumentTabs.getInstance().openTask(task);
        }
    }

    /**
     * Names a new task, picks its type and schedule, then opens the tab of that kind with the task
     * in it; the task is stored once the tab is saved (its settings filled in).
     */
    public static void createTask(Shell shell, UUID parentId) {
        final ReadOnlyCheck draft = new ReadOnlyCheck("", TaskType.EXPORT, null);
        final TaskDialog dialog = new TaskDialog(new TaskFormBuilder().setParentShell(shell).setParentId(parentId)
                .setSaveEnabled(() -> false).setTitleSupplier(() -> "New task").build(), draft);
        if (dialog.open() != OK) {
            return;
        }
        final ReadOnlyCheck task = new ReadOnlyCheck(draft.getName(), dialog.getChosenType(), null);
        task.setParentId(parentId);
        task.setSchedule(draft.getSchedule());
        AppWindow.openNewTask(shell, t3.tasks.dialogs.DialogAction.valueOf(task.getTaskType().name()));
        final AppTabItem item = AppWindow.getInstance().getDocumentTabs().getActiveItem();
        if (item != null && item.getContent() instanceof ProcessTask) {
            ((ProcessTask) item.getContent()).setTask(task);
            item.setText(task.getName());
        }
    }

    /**
     * Stores a tab's task with the tab's settings (in the form they are stored in). A tab without a
     * task, or Save as, names the task in the task dialog first. Returns the task stored, or null
     * when nothing was (the settings were incomplete, the dialog cancelled).
     */
    public static ReadOnlyCheck saveTab(TabContentComposite tab, ReadOnlyCheck task, TaskType type, Map<String, Object> settings, boolean saveAs) {
        if (settings == null) {
            return null;
        }
        final Map<String, Object> definition = JSON.convertValue(settings, Map.class);
        ReadOnlyCheck saved = task;
        if (task == null || saveAs) {
            saved = new ReadOnlyCheck(task == null ? "" : task.getName(), type, definition);
            if (task != null) {
                saved.setParentId(task.getParentId());
                saved.setSchedule(task.getSchedule());
            }
            final TaskDialog dialog = new TaskDialog(new TaskFormBuilder().setTaskType(type).setParentShell(tab.getShell())
                    .setEnabledCheck(() -> false).setTitleSupplier(() -> "Save task").build(), saved);
            if (dialog.open() != OK) {
                return null;
            }
        } else {
            saved.setDefinition(definition);
            if (!store(tab.getShell(), saved)) {
                return null;
            }
        }
        DocumentTabs.getInstance().registerTab(tab, saved.getUuid());
        tab.setTitle(saved.getName());
        if (tab.getTabItem() != null) {
            tab.getTabItem().setText(saved.getName());
        }
        return saved;
    }

    /** Writes the task to the task store and shows it in the tasks tab and My Resources. */
    static boolean store(Shell shell, ReadOnlyCheck task) {
        try {
            IdFormatter.getInstance().save(task);
        } catch (IOException e) {
            Logger.warn(e, "Could not save the task {}", task.getName());
            MessageDialogs.showError(shell, "Save task", "Could not save the task", e);
            return false;
        }
        final Pair tasksTab = AppWindow.getInstance().findFirstContent(TasksTab.class);
        if (tasksTab != null) {
            ((TasksTab) tasksTab.getSecond()).refresh();
        }
        if (AppWindow.getInstance().getNavigator() != null) {
            AppWindow.getInstance().getNavigator().refreshResources();
        }
        return true;
    }
}
