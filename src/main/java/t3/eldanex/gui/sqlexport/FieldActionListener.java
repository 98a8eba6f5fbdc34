/*
 * Forwards a selection on the widget it listens to to the owning scan panel's action handler; the
 * event itself is not read.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldActionListener extends SelectionAdapter {

    /** The owning panel. */
    final ScanPanel owner;

    FieldActionListener(ScanPanel owner) {
        this.owner = owner;
    }
    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.actionHandler.run();
    }
}
