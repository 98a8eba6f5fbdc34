/*
 * Listens to the operations controller and keeps the pane's toolbar buttons in step with task
 * lifecycle events. A finished task enables "remove all", and clearing all tasks disables all five
 * item buttons. The start and change events are ignored.
 */
package t3.eldanex.gui.dialogs;

import t3.utils.tasks.ProgressListener;
import t3.utils.progress.ProgressTask;
import t3.utils.swt.WidgetUtils;

class OperationStateListener implements ProgressListener {

    final OperationsPane pane;

    OperationStateListener(OperationsPane pane) {
        this.pane = pane;
    }


    @Override
    public void onTaskFinished(ProgressTask b) {
        // The disposal check guards against events that arrive after the pane has been torn down.
        if( !WidgetUtils.isDisposed(pane.removeAllItem) ) {
            WidgetUtils.runOnUiThread(() -> pane.removeAllItem.setEnabled(true));
        }
    }


    @Override
    public void onTaskStarted(ProgressTask b) {
        
    }


    @Override
    public void onTaskChanged(ProgressTask b) {
        
    }


    @Override
    public void onTasksCleared() {
        // Does nothing unless all five items are still alive. These setEnabled calls are not
        // posted through runOnUiThread, so this callback has to arrive on the SWT UI thread.
        if( !WidgetUtils.isAnyDisposed(pane.removeOneItem, pane.removeAllItem,
            pane.revealItem, pane.showLogItem, pane.cancelItem) ) {
            pane.removeOneItem.setEnabled(false);
            pane.removeAllItem.setEnabled(false);
            pane.revealItem.setEnabled(false);
            pane.showLogItem.setEnabled(false);
            pane.cancelItem.setEnabled(false);
        }
    }
}
