/*
 * Posts the named document to the error server's URL as a Runnable. An I/O failure or a StageNode
 * failure is logged and ends inside run, so nothing is thrown back to the thread that runs it.
 */
package t3.common.license;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.Resources2;
import t3.utils.online.ResourceType;
import app.utils.tls.StageNode;

class ErrorReporter implements Runnable {
    final String documentName;
    final ErrorReportService reportService;

    ErrorReporter(ErrorReportService reportService, String documentName) {
        this.reportService = reportService;
        this.documentName = documentName;
    }

    @Override
    public void run() {
        try {
            ResourceType.post(documentName, Resources2.errorServer.getUrl());
        } catch (IOException x) {
            Logger.error("Could not post document to error server\n" + x);
        } catch (StageNode x) {
            Logger.error("Could not post document due to SSL error\n" + x);
        }
    }

}
