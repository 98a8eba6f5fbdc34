/*
 * Logs the exception that ended the worker, records it on the executor and marks the executor
 * stopped, so later submits are rejected.
 */
package capture.executor;

import org.pmw.tinylog.Logger;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    final CaptureExecutor executor;

    UncaughtHandler(CaptureExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error(e);
        executor.error = e;
        executor.stopped = true;
    }
}
