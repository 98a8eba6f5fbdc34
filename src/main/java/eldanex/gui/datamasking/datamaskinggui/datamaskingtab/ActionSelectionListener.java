/*
 * Turns a widget selection into a command request by passing the move-down command's identifier to
 * the composite's masking object, which looks up and runs that command.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownCommand;

class ActionSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    ActionSelectionListener(final DataMaskingComposite composite) {
        super();
        this.composite = composite;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Only the identifier is sent; the event details are ignored.
        this.composite.masking.invoke(MoveDownCommand.uuid);
    }
}
