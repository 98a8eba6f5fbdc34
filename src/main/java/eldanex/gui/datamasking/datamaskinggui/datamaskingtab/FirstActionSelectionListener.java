package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;

/**
 * Sends the edit action to the owner's callback: the Edit mask tool item of a unit editor.
 */
class FirstActionSelectionListener extends SelectionAdapter {
    final DataMaskingComposite owner;

    FirstActionSelectionListener(DataMaskingComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.masking.invoke(MaskTypeCommand.uuid);
    }
}
