/*
 * Runs the given Runnable on every mouse-down on the control it is attached to, ignoring the
 * button and position.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownRunnerListener extends MouseAdapter {

    final Runnable action;
    final ContextOwner owner;

    MouseDownRunnerListener(ContextOwner contextOwner, Runnable runnable) {
        this.owner = contextOwner;
        this.action = runnable;
    }

    public void mouseDown(MouseEvent event) {
        action.run();
    }
}
