/*
 * Turns a selection on its widget into invoke(MoveUpAction.actionId) on the ActionCallback, which
 * looks up and runs the move-up action.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class MoveUpListener extends SelectionAdapter {

    final ActionCallback handler;

    MoveUpListener(ActionCallback handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.invoke(MoveUpAction.actionId);
    }
}
