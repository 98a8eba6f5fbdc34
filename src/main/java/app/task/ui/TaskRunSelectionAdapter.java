/*
 * Records a task-run usage event for the model's task type and the given name, then starts the run
 * on the dialog's model. Logging comes first, so the event is recorded even if run throws.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageTracker;

class TaskRunSelectionAdapter extends SelectionAdapter {

    final String taskName;
    final TaskDialog page;

    TaskRunSelectionAdapter(TaskDialog page, String taskName) {
        this.page = page;
        this.taskName = taskName;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        UsageTracker.INSTANCE.logRunTaskUnits(page.model.getTask().getType(), taskName, true);
        page.model.run();
    }
}
