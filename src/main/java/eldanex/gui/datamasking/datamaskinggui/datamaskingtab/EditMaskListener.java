package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;

/**
 * The Edit item of the mapping tree's menu: edits the masks of the selected fields.
 */
class EditMaskListener extends SelectionAdapter {

    final ActionCallback callback;

    EditMaskListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.invoke(MaskTypeCommand.uuid);
    }
}
