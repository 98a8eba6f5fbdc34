package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingCommand;

/**
 * The Remove item of the mapping tree's menu: removes the selected fields from the mapping.
 */
class RemoveListener extends SelectionAdapter {

    final ActionCallback callback;

    RemoveListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.invoke(RemoveMaskingCommand.uuid);
    }
}
