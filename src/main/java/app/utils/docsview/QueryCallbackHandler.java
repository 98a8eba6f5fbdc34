/*
 * Receives the completion, interruption or failure of a query and moves each onto the viewer's UI
 * thread. Each callback there checks that its request is still the viewer's current one, so
 * results of superseded queries are dropped. A successful query gets the request's task handle
 * attached, is shown with the stored flag, and the view is refreshed.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.CurrentOpsQuery;
import t3.utils.reader.TaskSink;

class QueryCallbackHandler implements TaskSink {

    final boolean       flag;
    final TaskHandle    request;
    final DocumentViewer      viewer;
    final DocsViewControllerMongo host;

    QueryCallbackHandler(DocsViewControllerMongo host, final DocumentViewer viewer, final TaskHandle request, final boolean flag) {
        this.host = host;
        this.viewer = viewer;
        this.request = request;
        this.flag = flag;
    }

    @Override
    public void onSuccess(final CurrentOpsQuery query) {
        this.viewer.asyncExecOnUiThread(() -> {
            if (!QueryCallbackHandler.this.viewer.isCurrentRequest(QueryCallbackHandler.this.request)) return;
            query.setTaskHandle(QueryCallbackHandler.this.request);
            QueryCallbackHandler.this.viewer.showResult(query, QueryCallbackHandler.this.flag);
            QueryCallbackHandler.this.viewer.refreshView();
        });
    }

    @Override
    public void onInterrupted(final CurrentOpsQuery query) {
        this.viewer.asyncExecOnUiThread(() -> {
            // Logged even when the request is no longer current.
            Logger.debug("Query aborted");
            if (!QueryCallbackHandler.this.viewer.isCurrentRequest(QueryCallbackHandler.this.request)) return;
            QueryCallbackHandler.this.viewer.onQueryAborted(query);
        });
    }

    @Override
    public void onError(final CurrentOpsQuery query, final Throwable error) {
        this.viewer.asyncExecOnUiThread(() -> {
            // Only the error path checks for a disposed viewer before the current-request check.
            if (QueryCallbackHandler.this.viewer.isDisposed()) return;
            if (!QueryCallbackHandler.this.viewer.isCurrentRequest(QueryCallbackHandler.this.request)) return;
            QueryCallbackHandler.this.viewer.onQueryFailed(query, error);
        });
    }
}
