package app.utils.docsview;

import app.utils.document.ArrayField;
import t3.utils.CurrentOpsQuery;

/**
 * The view a query or an edit reports back to. Results arrive off the UI thread; the reporting
 * code hops onto the UI thread with asyncExecOnUiThread and asks isCurrentRequest so a stale
 * result never replaces a newer one.
 */
public interface DocumentViewer extends UiExecutor {

    boolean isCurrentRequest(TaskHandle request);

    boolean isDisposed();

    /**
     * Shows the documents a query read, in place of those shown before; clearErrors also takes
     * away the error an earlier request left on the view.
     */
    void showResult(CurrentOpsQuery result, boolean clearErrors);

    void onQueryAborted(CurrentOpsQuery result);

    void onQueryFailed(CurrentOpsQuery result, Throwable error);

    void refreshView();

    void showError(String title, Throwable error);

    void notifyChange(ArrayField element, ChangeKind kind);
}
