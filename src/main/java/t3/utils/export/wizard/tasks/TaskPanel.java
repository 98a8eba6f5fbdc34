package t3.utils.export.wizard.tasks;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.transfer.MigrationRegistry;

/**
 * A tab that runs an import or export job: it remembers the id of the job it started last, so
 * the main window can tell while it runs (and offer Stop instead of Run). The import/export
 * service registers each job under its id for as long as it runs.
 */
public abstract class TaskPanel extends TabContentComposite {

    private UUID jobId;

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
}
