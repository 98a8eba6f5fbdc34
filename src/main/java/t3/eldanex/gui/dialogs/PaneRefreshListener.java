/*
 * Listens for progress task changes and reacts the same way to added, changed and removed tasks.
 */
package t3.eldanex.gui.dialogs;

import t3.utils.swt.WidgetUtils;
import t3.utils.progress.ProgressTask;
import t3.utils.tasks.TaskListener;

class PaneRefreshListener implements TaskListener {

    final OperationsPane owner;


    PaneRefreshListener(final OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void taskAdded(final ProgressTask task) {
        refreshPane();
    }

    @Override
    public void taskChanged(final ProgressTask task) {
        refreshPane();
    }

    @Override
    public void taskRemoved(final ProgressTask task) {
        refreshPane();
    }

    private void refreshPane() {
        // Every callback ends here. The runnable handed to runOnUiThread has an empty body.
        WidgetUtils.runOnUiThread(() -> {

        });
    }
}
