package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

/**
 * The Move up tool item of a unit editor.
 */
class MoveUpSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    MoveUpSelectionListener(DataMaskingComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.masking.invoke(MoveUpAction.actionId);
    }
}
