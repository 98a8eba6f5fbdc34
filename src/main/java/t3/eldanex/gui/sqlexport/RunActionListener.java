/*
 * Runs the owning action handler whenever the widget it listens to is selected; the event itself
 * is not read.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {

    /** The owning handler. */
    final ActionHandler owner;

    RunActionListener(ActionHandler owner) {
        this.owner = owner;
    }
    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.run();
    }
}
