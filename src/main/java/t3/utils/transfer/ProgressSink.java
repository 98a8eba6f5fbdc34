/*
 * Turns import, export and copy end events and messages into reports on a TaskContext. Each
 * callback first asks reporter whether the filter handle is still active and does nothing
 * otherwise. Completion logs a finished line and, when reportResults is set, builds a summary of
 * counts; abort and failure report errors titled after the operation.
 */
package t3.utils.transfer;

import com.google.common.base.Strings;

import app.utils.docsview.TaskContext;
import app.utils.docsview.TaskHandle;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;

class ProgressSink implements ImportSinkTask {
    final TaskContext reporter;
    final TaskHandle filter;
    final CopyMode operation;
    final boolean reportResults;
    final String messagePrefix;
    /**
     * Used only for formatNumber on the counts.
     */
    final ImportExportService numberFormatter;


    ProgressSink(ImportExportService numberFormatter, TaskContext reporter, TaskHandle filter, CopyMode operation, boolean reportResults, String messagePrefix) {
        this.numberFormatter = numberFormatter;
        this.reporter = reporter;
        this.filter = filter;
        this.operation = operation;
        this.reportResults = reportResults;
        this.messagePrefix = messagePrefix;
    }

    @Override
    public void onCompleted(DocumentValue documentValue) {
        if (!reporter.isActive(filter))
            return;

        reporter.log(operation.toString() + " finished");
        String detail  = "";
        if (reportResults) {
            String src = documentValue.getDetail();
            // A detail line is reported only when the document value carries a non-empty one.
            if (!Strings.isNullOrEmpty(src))
                reporter.reportDetail(operation.toString(), src);

            // Example: an import with 10 in total, 2 skipped and 1 replaced gives "8 document(s)
            // imported, 2 skipped, 1 replaced.", numbers formatted by numberFormatter; zero
            // skipped or replaced counts are left out.
            int imported = documentValue.getTotalCount() - documentValue.getSkippedCount();
            String basic = numberFormatter.formatNumber(imported) + " document(s) ";
            switch (operation) {
                case IMPORT:
                    basic  += "imported";
                    break;
                case EXPORT:
                    basic += "exported";
                    break;
                case COPY:
                    basic += "copied";
                    break;
            }

            String skippedMsg = basic + (documentValue.getSkippedCount() == 0 ? "" : ", " +  numberFormatter.formatNumber(documentValue.getSkippedCount()) + " skipped");
            String replaceMsg = skippedMsg + (documentValue.getReplacedCount() == 0 ? "" : ", " + numberFormatter.formatNumber(documentValue.getReplacedCount()) + " replaced");
            detail = replaceMsg + ".";
        }
        // Without reportResults the success report has an empty detail.
        reporter.succeed(operation.toString() + " Documents", detail);
    }

    @Override
    public void onAborted(DocumentValue documentValue) {
        if (!reporter.isActive(filter))
            return;

        // An abort is reported as an error, with a message such as "Copy cancelled".
        reporter.reportError(operation.toString() + " Documents", new Exception(operation.toString() + " cancelled"));
    }

    @Override
    public void onFailed(DocumentValue documentValue, Throwable error) {
        if (!reporter.isActive(filter))
            return;

        reporter.fail(operation.toString() + " Documents", error);
    }

    @Override
    public void onMessage(String message) {
        if (!reporter.isActive(filter))
            return;

        // messagePrefix is put directly before the message with no separator added.
        reporter.log(messagePrefix + message);
    }
}
