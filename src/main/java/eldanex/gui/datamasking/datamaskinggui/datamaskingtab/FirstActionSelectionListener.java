package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditAction;

/**
 * Sends the edit action to the owner's callback.
 */
class FirstActionSelectionListener extends SelectionAdapter {
    final ButtonPanel owner;

    FirstActionSelectionListener(ButtonPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.callback.execute(EditAction.actionId);
    }
}
