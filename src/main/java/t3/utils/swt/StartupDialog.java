package t3.utils.swt;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.messages.LicenseMessages;
import t3.eldanex.gui.messages.MessageId;
import t3.eldanex.gui.messages.MessageSink;

/**
 * Set up when the main window opens: from then on it watches how much of the memory the JVM may
 * use is taken, and while more than {@value #CRITICAL_PERCENT}% is, it shows the memory warning in
 * the window's message bar (with the link to the memory settings). The warning goes away once
 * usage is back under the limit. It checks every {@value #CHECK_MILLIS} ms until the window
 * closes.
 */
public class StartupDialog {

    static final int CRITICAL_PERCENT = 90;
    static final int CHECK_MILLIS = 30_000;

    private final Shell shell;
    private final MessageSink messages;

    public StartupDialog(Shell shell, MessageSink messages) {
        this.shell = shell;
        this.messages = messages;
    }

    /** Starts watching; does nothing without a message bar. */
    public void open() {
        if (messages != null) {
            check();
        }
    }

    private void check() {
        if (shell.isDisposed()) {
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long used = runtime.totalMemory() - runtime.freeMemory();
        boolean critical = isCritical(used, max);
        boolean showing = messages.isShowing(MessageId.CRITICAL_MEMORY_USAGE);
        if (critical && !showing) {
            messages.publish(LicenseMessages.memoryUsageWarning(used, max));
        } else if (!critical && showing) {
            messages.dismiss(MessageId.CRITICAL_MEMORY_USAGE);
        }
        shell.getDisplay().timerExec(CHECK_MILLIS, this::check);
    }

    static boolean isCritical(long used, long max) {
        return max > 0 && max != Long.MAX_VALUE && used * 100 > max * CRITICAL_PERCENT;
    }
}
