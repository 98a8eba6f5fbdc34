package t3.utils.d.a;

import java.util.Optional;

import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.progress.ProgressTask;
import t3.utils.swt.WidgetUtils;
import t3.utils.tasks.ProgressListener;

/**
 * Keeps the operations tab's buttons in step with the operations list: Remove All while a
 * finished operation is listed, and the buttons of the selected operation (remove, open folder,
 * status log) while it is selected. Runs on the UI thread; does nothing once the tab is gone.
 */
class ToolItemsRefresher implements ProgressListener {

    final TreeView view;
    final ToolItem clearAll;
    final ToolItem clear;
    final ToolItem openDir;
    final ToolItem showLog;

    ToolItemsRefresher(final TreeView view, final ToolItem clearAll, final ToolItem clear, final ToolItem openDir,
            final ToolItem showLog) {
        this.view = view;
        this.clearAll = clearAll;
        this.clear = clear;
        this.openDir = openDir;
        this.showLog = showLog;
    }

    @Override
    public void onTaskStarted(final ProgressTask task) {
        refresh();
    }

    @Override
    public void onTaskChanged(final ProgressTask task) {
        refresh();
    }

    @Override
    public void onTaskFinished(final ProgressTask task) {
        refresh();
    }

    @Override
    public void onTasksCleared() {
        refresh();
    }

    private void refresh() {
        WidgetUtils.runOnUiThread(() -> {
            if (WidgetUtils.anyDisposed(clearAll, clear, openDir, showLog) || view.isDisposed()) {
                return;
            }
            final AppWindow window = AppWindow.getInstance();
            clearAll.setEnabled(window.getDataContext().getTasks().stream().anyMatch(ProgressTask::isRemovable));
            final Optional<ProgressTask> selected = window.getNavigator().findSelected();
            clear.setEnabled(selected.map(ProgressTask::isRemovable).orElse(false));
            openDir.setEnabled(selected.map(t -> t.getAction() != null).orElse(false));
            showLog.setEnabled(selected.isPresent());
        });
    }
}
