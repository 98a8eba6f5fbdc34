package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.ScriptTutorial;

/**
 * Control listener that updates the tutorial's position when the window is moved or resized.
 */
class DialogResizeListener implements ControlListener {
    /**
     * Moving passes false and resizing passes true, so only a resize tells the tutorial that the
     * size changed.
     */
    final ShellWindow owner;

    DialogResizeListener(ShellWindow window) {
        owner = window;
    }

    public void controlMoved(ControlEvent controlevent) {
        ScriptTutorial.getInstance().updatePosition(false);
    }

    public void controlResized(ControlEvent controlevent) {
        ScriptTutorial.getInstance().updatePosition(true);
    }
}
