package app.utils.docsview;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.CurrentOpsQuery;

/**
 * The view side of the documents controller in tests: runs its UI callbacks at once and keeps the
 * query results and failures it reports, to be taken in order.
 */
class RecordingCallbacks implements UiCallbacks {

    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    /** The next result or failure the controller reported; fails after five seconds. */
    CurrentOpsQuery nextResult() throws Exception {
        Object outcome = outcomes.poll(5, TimeUnit.SECONDS);
        if (outcome instanceof Throwable) {
            throw new AssertionError("the query failed", (Throwable) outcome);
        }
        if (outcome == null) {
            throw new AssertionError("no result in time");
        }
        return (CurrentOpsQuery) outcome;
    }

    @Override
    public void asyncExecOnUiThread(Runnable operation) {
        operation.run();
    }

    @Override
    public boolean isCurrentRequest(TaskHandle request) {
        return true;
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public void showResult(CurrentOpsQuery result, boolean clearErrors) {
        outcomes.add(result);
    }

    @Override
    public void onQueryAborted(CurrentOpsQuery result) {
        outcomes.add(new IllegalStateException("aborted"));
    }

    @Override
    public void onQueryFailed(CurrentOpsQuery result, Throwable error) {
        outcomes.add(error);
    }

    @Override
    public void showError(String title, Throwable error) {
        outcomes.add(error);
    }

    @Override
    public void reportError(String title, String message, Exception error) {
        outcomes.add(error);
    }

    @Override
    public void reportValueError(DocumentField2 field, Object oldValue, Exception error) {
        outcomes.add(error);
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void notifyChange(ArrayField element, ChangeKind kind) {
    }

    @Override
    public void onStarted(TaskHandle handle) {
    }

    @Override
    public void beginEdit(DocumentField2 field) {
    }

    @Override
    public void endEdit(DocumentField2 field, Throwable error) {
    }

    @Override
    public void replaceDocument(DocumentField oldDocument, DocumentField newDocument) {
    }

    @Override
    public void reloadDocuments() {
    }

    @Override
    public void showDocument(String title, DocumentField document) {
    }

    @Override
    public void showMessage(String title, String message) {
    }
}
