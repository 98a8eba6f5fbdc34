package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownCommand;

/**
 * The Move down item of the mapping tree's menu.
 */
class MoveDownListener extends SelectionAdapter {

    final ActionCallback callback;

    MoveDownListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.invoke(MoveDownCommand.uuid);
    }
}
