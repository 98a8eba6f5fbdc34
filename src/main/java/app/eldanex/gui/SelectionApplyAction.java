/*
 * On selection, passes the owner combo's current selection to the owner's applySelection, so the
 * choice is applied as soon as it changes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionApplyAction extends SelectionAdapter {
    final ComboOwner owner;

    SelectionApplyAction(ComboOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applySelection(owner.combo.getSelection());
    }
}
