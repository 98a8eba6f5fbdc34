package t3.utils.export.wizard.tasks;

import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskDialog;
import app.task.ui.TaskType;
import t3.tasks.ReadOnlyCheck;
import t3.utils.ProcessTask;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.transfer.MigrationRegistry;

/**
 * A tab that runs an import or export job: it remembers the id of the job it started last, so
 * the main window can tell while it runs (and offer Stop instead of Run). The import/export
 * service registers each job under its id for as long as it runs. Its settings can be saved as a
 * task from the Task menu.
 */
public abstract class TaskPanel extends TabContentComposite implements ProcessTask {

    private UUID jobId;
    private ReadOnlyCheck task;

    protected TaskPanel(Composite parent, int style) {
        super(parent, style);
    }

    /** Records the job the tab has just started. */
    protected void setJobId(UUID jobId) {
        this.jobId = jobId;
    }

    /** Whether the job this tab started last is still running. */
    public boolean isRunning() {
        return jobId != null && MigrationRegistry.getInstance().isRunning(jobId);
    }

    /** The kind of task the tab's settings make. */
    protected abstract TaskType getTaskType();

    /** The tab's settings as a task keeps them, or null (the user was told what is missing). */
    protected abstract Map<String, Object> getTaskSettings();

    @Override
    public void setTask(ReadOnlyCheck task) {
        this.task = task;
    }

    @Override
    public void save() {
        store(false);
    }

    @Override
    public void saveAs() {
        store(true);
    }

    private void store(boolean saveAs) {
        ReadOnlyCheck saved = TaskDialog.saveTab(this, task, getTaskType(), getTaskSettings(), saveAs);
        if (saved != null) {
            task = saved;
        }
    }
}
