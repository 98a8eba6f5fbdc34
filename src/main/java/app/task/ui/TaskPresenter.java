package app.task.ui;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DocumentTabs;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.ExportRequest;
import dbtool.utils.export.ExportSettings;
import t3.eldanex.gui.fromsql.MigrationFromSqlPanel;
import t3.eldanex.gui.model.ScriptJob;
import t3.tasks.DateTimeValue;
import t3.tasks.ReadOnlyCheck;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.SqlExportRequest;

/**
 * Moves a task between the task dialog's fields and the task: shows its name and schedule,
 * writes them back and stores the task, and runs the stored task.
 */
public class TaskPresenter {

    final TaskDialog dialog;

    TaskPresenter(TaskDialog dialog) {
        this.dialog = dialog;
    }

    ReadOnlyCheck getTask() {
        return dialog.context;
    }

    /** Shows the task as stored: its name and schedule (Revert). */
    void load() {
        dialog.nameText.setText(dialog.context.getName() == null ? "" : dialog.context.getName());
        show(dialog.context.getSchedule() == null ? Map.of() : dialog.context.getSchedule());
    }

    /** Takes the run time back to the next full hour. */
    void reset() {
        dialog.startEditor.setValue(new DateTimeValue(dialog.context.getId(), nextHour()));
    }

    /** Empties the schedule: no run times. */
    void clear() {
        show(Map.of());
    }

    private void show(Map<String, Object> schedule) {
        dialog.enableButton.setSelection(Boolean.TRUE.equals(schedule.get("enabled")));
        final boolean repeat = Boolean.TRUE.equals(schedule.get("repeat"));
        dialog.onceButton.setSelection(!repeat);
        dialog.repeatButton.setSelection(repeat);
        dialog.startEditor.setValue(new DateTimeValue(dialog.context.getId(),
                schedule.get("start") == null ? nextHour() : LocalDateTime.parse((String) schedule.get("start"))));
        dialog.everyText.setText(schedule.get("every") == null ? "" : schedule.get("every").toString());
        final int unit = Arrays.asList(TaskDialog.UNITS).indexOf(schedule.get("unit"));
        if (unit < 0) {
            dialog.unitCombo.deselectAll();
        } else {
            dialog.unitCombo.select(unit);
        }
        final LocalDate today = LocalDate.now();
        setDate(dialog.fromDate, schedule.get("from") == null ? today : LocalDate.parse((String) schedule.get("from")));
        setDate(dialog.toDate, schedule.get("to") == null ? today.plusMonths(1) : LocalDate.parse((String) schedule.get("to")));
        dialog.updateScheduleControls();
        dialog.validate();
    }

    private static void setDate(DateTime widget, LocalDate date) {
        widget.setDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    private static LocalDateTime nextHour() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
    }

    /**
     * Writes the name and schedule into the task and stores it when it has its settings (a task
     * being created from the tasks tab is stored once its tab is saved).
     */
    void apply() {
        final ReadOnlyCheck task = dialog.context;
        task.setName(dialog.nameText.getText().trim());
        final Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("enabled", dialog.enableButton.getSelection());
        schedule.put("repeat", dialog.repeatButton.getSelection());
        schedule.put("start", ((DateTimeValue) dialog.startEditor.getValue()).toLocalDateTime().toString());
        final String every = dialog.everyText.getText().trim();
        schedule.put("every", every.matches("[0-9]{1,6}") ? Integer.valueOf(every) : null);
        final int unit = dialog.unitCombo.getSelectionIndex();
        schedule.put("unit", unit < 0 ? null : TaskDialog.UNITS[unit]);
        schedule.put("from", TaskDialog.dateOf(dialog.fromDate).toString());
        schedule.put("to", TaskDialog.dateOf(dialog.toDate).toString());
        task.setSchedule(schedule);
        if (task.getDefinition() != null) {
            TaskDialog.store(dialog.getShell(), task);
        }
    }

    /** Runs the task as stored. */
    void run() {
        run(dialog.getShell(), dialog.context);
    }

    /** Closes the dialog once the task was started: its run shows in the operations pane. */
    void hide() {
        dialog.setReturnCode(Window.OK);
        dialog.close();
    }

    /**
     * Runs a stored task as its tab would: an export's units, an import's unit, a SQL migration's
     * tables or a script task's job, in the operations pane.
     */
    public static void run(Shell shell, ReadOnlyCheck task) {
        final Map<String, Object> definition = task.getDefinition();
        try {
            if (task.getTaskType() == TaskType.EXPORT) {
                final List<ExportUnit> units = new ArrayList<>();
                for (Object unit : (List) definition.get("units")) {
                    units.add(ExportUnit.fromMap((Map) unit));
                }
                AppWindow.getInstance().runExport(new ExportRequest(UUID.randomUUID(), new ExportSettings(), units), false);
            } else if (task.getTaskType() == TaskType.INTELLISHELL_SCRIPT) {
                AppWindow.getInstance().runScriptJob(new ScriptJob(definition), false);
            } else if (task.getTaskType() == TaskType.MIGRATION_TO_SQL) {
                AppWindow.getInstance().runSqlExport(SqlExportRequest.fromMap(definition), false);
            } else if (task.getTaskType() == TaskType.MIGRATION_FROM_SQL) {
                AppWindow.getInstance().runSqlImport(MigrationFromSqlPanel.createRequest(definition), false);
            } else if (TaskDialog.IMPORT_TYPES.contains(task.getTaskType())) {
                AppWindow.getInstance().runExportJob(new ExportJob(List.of(ImportUnit.deserialize(null, definition))), false);
            } else {
                // the other kinds run from their own tabs
                DocumentTabs.getInstance().openTask(task);
            }
        } catch (Exception e) {
            Logger.warn(e, "Could not run the task {}", task.getName());
            MessageDialogs.showError(shell, "Run task", "Could not run the task " + task.getName(), e);
        }
    }
}
