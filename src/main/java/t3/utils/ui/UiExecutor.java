package t3.utils.ui;

import java.util.function.Supplier;

import t3.utils.swt.WidgetUtils;

/**
 * Hands work from a background thread (connecting, reconnecting) to the UI thread, the way the
 * connection controller needs it: queued, waited for, or waited for with a result.
 */
public final class UiExecutor {

    private UiExecutor() {
    }

    /** Queues the work on the UI thread; a closed display drops it. */
    public static void asyncExec(Runnable work) {
        WidgetUtils.asyncExec(work);
    }

    /** Runs the work on the UI thread and waits for it (at once when already there). */
    public static void syncExec(Runnable work) {
        WidgetUtils.runSync(work);
    }

    /** Like syncExec, handing back what the work returns. */
    public static <T> T syncCall(Supplier<T> work) {
        return WidgetUtils.runSync(work);
    }
}
