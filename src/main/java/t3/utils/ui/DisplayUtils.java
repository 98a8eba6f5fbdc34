package t3.utils.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * Hands work from a background thread to the UI thread of a viewer, for as long as the viewer's
 * control is alive.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Runs the action later on the viewer's UI thread. Nothing runs when the control is already
     * disposed, or is disposed by the time the action's turn comes.
     */
    public static void asyncExec(Viewer viewer, Runnable action) {
        Control control = viewer.getControl();
        if (control == null || control.isDisposed()) {
            return;
        }
        control.getDisplay().asyncExec(() -> {
            if (!control.isDisposed()) {
                action.run();
            }
        });
    }
}
