package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;

/**
 * The Add sibling item of the mapping tree's menu.
 */
class AddSiblingListener extends SelectionAdapter {

    final ActionCallback callback;

    AddSiblingListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.invoke(AddSiblingAction.actionId);
    }
}
