package t3.common.license;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;

/**
 * Sends error reports to the error server one after another in the background.
 */
public final class ErrorReportService {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> new NamedThread(task, "ErrorReportService"));

    public void report(String document) {
        executor.submit(new ErrorReporter(this, document));
    }
}
