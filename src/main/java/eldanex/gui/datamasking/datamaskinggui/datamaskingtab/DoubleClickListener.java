package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;

/**
 * A double click on an editable field of the mapping tree edits its masks.
 */
class DoubleClickListener implements IDoubleClickListener {

    final ActionCallback callback;

    final MaskingTreeComposite tree;

    DoubleClickListener(ActionCallback callback, MaskingTreeComposite tree) {
        this.callback = callback;
        this.tree = tree;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        if (tree.isActionEnabled(MaskingAction.EDIT_MASKING)) {
            callback.invoke(MaskTypeCommand.uuid);
        }
    }
}
