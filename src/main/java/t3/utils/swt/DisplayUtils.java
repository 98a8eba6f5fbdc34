package t3.utils.swt;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Runs work that touches widgets from any thread.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Runs the action on the UI thread (later, when called from another thread). A failure is
     * logged instead of reaching the event loop; nothing runs once the display is gone.
     */
    public static void runSafely(Runnable action) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        if (display == null || display.isDisposed()) {
            return;
        }
        Runnable guarded = () -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Failed to run a UI action");
            }
        };
        if (Display.getCurrent() == display) {
            guarded.run();
        } else {
            display.asyncExec(guarded);
        }
    }
}
