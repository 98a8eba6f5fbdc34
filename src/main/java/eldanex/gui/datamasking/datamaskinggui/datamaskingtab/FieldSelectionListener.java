package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ShareApiConfig;

class FieldSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    FieldSelectionListener(final DataMaskingComposite composite) {
        super();
        this.composite = composite;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Dispatches by the identifier of the share configuration command; that command is looked
        // up and run by the masking owner.
        this.composite.masking.runAction(ShareApiConfig.actionId);
    }
}
