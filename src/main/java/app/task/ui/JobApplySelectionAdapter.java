/*
 * Applies the given job kind when the button is selected and then validates the dialog again, so
 * its validity reflects whatever the job changed.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.JobKind;

class JobApplySelectionAdapter extends SelectionAdapter {

    final JobKind job;
    final TaskDialog dialog;

    JobApplySelectionAdapter(TaskDialog dialog, JobKind job) {
        this.dialog = dialog;
        this.job = job;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        job.apply();
        dialog.validate();
    }
}
