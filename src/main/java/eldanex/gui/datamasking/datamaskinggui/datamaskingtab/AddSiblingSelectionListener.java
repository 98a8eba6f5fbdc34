/*
 * Turns a selection on the button panel into a run of the add-sibling action, requested by its
 * identifier through the panel's masking object; event details are ignored.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;

class AddSiblingSelectionListener extends SelectionAdapter {

    final ButtonPanel panel;

    AddSiblingSelectionListener(final ButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.masking.runAction(AddSiblingAction.actionId);
    }
}
