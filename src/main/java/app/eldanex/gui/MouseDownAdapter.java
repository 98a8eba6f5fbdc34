/*
 * Runs the given action on every mouse button press over the widget it listens to, whatever the
 * button or position.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownAdapter extends MouseAdapter {
    final Runnable action;
    final ContextOwner owner;

    MouseDownAdapter(ContextOwner owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        action.run();
    }
}
