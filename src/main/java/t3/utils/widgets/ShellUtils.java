package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertyStore;

/**
 * Window placement kept across sessions: the bounds of a shell and the weights of its split
 * panes are stored per monitor size, so a laptop and its external screen each get their own
 * layout back.
 */
public final class ShellUtils {

    /** Shell data key marking a title set from outside that the window must not overwrite. */
    public static final String FIXED_TITLE = "t3.fixedTitle";

    private ShellUtils() {
    }

    /** The monitor the shell is on, or the primary monitor while the shell has none yet. */
    public static Monitor getMonitor(Shell shell) {
        Monitor monitor = shell.getMonitor();
        return monitor != null ? monitor : shell.getDisplay().getPrimaryMonitor();
    }

    /** The part of a settings key that names the size of the shell's monitor, e.g. "1920x1080". */
    public static String getMonitorKey(Shell shell) {
        Rectangle bounds = getMonitor(shell).getBounds();
        return bounds.width + "x" + bounds.height;
    }

    /**
     * Puts the shell where it was when last closed on a monitor of this size, and saves its
     * placement again when it closes. Bounds that no longer meet any monitor are ignored.
     */
    public static void restoreBounds(Shell shell, String keyPrefix) {
        PropertyStore store = AppSettings.getInstance().getWindowSettings();
        String key = keyPrefix + getMonitorKey(shell);
        int[] saved = store.getIntArray(key + ".bounds", null);
        if (saved != null && saved.length == 4 && isOnScreen(shell, new Rectangle(saved[0], saved[1], saved[2], saved[3]))) {
            shell.setBounds(saved[0], saved[1], saved[2], saved[3]);
        }
        if (store.getBoolean(key + ".maximized", false)) {
            shell.setMaximized(true);
        }
        shell.addListener(SWT.Close, event -> {
            boolean maximized = shell.getMaximized();
            store.putBoolean(key + ".maximized", maximized);
            if (!maximized && !shell.getMinimized()) {
                Rectangle b = shell.getBounds();
                store.putIntArray(key + ".bounds", new int[] { b.x, b.y, b.width, b.height });
            }
            AppSettings.getInstance().save();
        });
    }

    /**
     * Gives the split pane the weights saved under the key for this monitor size, and runs the
     * saver when the shell closes so the weights in effect then are kept.
     */
    public static void bindSashWeights(Shell shell, String key, SashForm sash, Listener saver) {
        int[] saved = AppSettings.getInstance().getWeightStore().getIntArray(key + getMonitorKey(shell), null);
        if (saved != null && saved.length == sash.getWeights().length) {
            sash.setWeights(saved);
        }
        shell.addListener(SWT.Close, saver);
    }

    /** Whether the shell's title was set from outside and is to be kept as it is. */
    public static boolean isTitleFixed(Shell shell) {
        return shell.getData(FIXED_TITLE) != null;
    }

    /** Sets a title that title updates of the window leave alone. */
    public static void fixTitle(Shell shell, String title) {
        shell.setData(FIXED_TITLE, title);
        shell.setText(title);
    }

    private static boolean isOnScreen(Shell shell, Rectangle bounds) {
        for (Monitor monitor : shell.getDisplay().getMonitors()) {
            if (monitor.getBounds().intersects(bounds)) {
                return true;
            }
        }
        return false;
    }
}
