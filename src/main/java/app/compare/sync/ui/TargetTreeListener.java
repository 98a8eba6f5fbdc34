/*
 * Routes every event it receives to the owner's dispatch, tagged ControlKind.TargetTree, so one
 * owner method handles this control.
 */
package app.compare.sync.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TargetTreeListener implements Listener {
    final ByteLengthWeigher owner;

    TargetTreeListener(ByteLengthWeigher owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        owner.dispatch(ControlKind.TargetTree, event);
    }
}
