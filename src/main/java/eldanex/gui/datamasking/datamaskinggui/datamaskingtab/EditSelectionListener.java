package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;

/**
 * The Edit mask tool item of a unit editor.
 */
class EditSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    EditSelectionListener(DataMaskingComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.masking.invoke(MaskTypeCommand.uuid);
    }
}
