package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingCommand;

class FieldSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    FieldSelectionListener(final DataMaskingComposite composite) {
        super();
        this.composite = composite;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Dispatches by the identifier of the remove command; that command is looked
        // up and run by the masking owner.
        this.composite.masking.invoke(RemoveMaskingCommand.uuid);
    }
}
