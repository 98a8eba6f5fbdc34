/*
 * Wraps an import sink and, on chosen end events, calls fire on every listener in a list, while
 * passing each event on to the wrapped sink. triggers selects the events: ON_COMPLETED, ON_ABORTED
 * or ON_FAILED each match one kind, and ALL matches every end event. Messages and progress go to
 * the wrapped sink only.
 */
package t3.utils.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.jobs.transfer.sink.ImportTaskWrapper;

public class FailurePolicyTask implements ImportSinkTask {
    private final ErrorPolicy[] triggers;
    private final ImportSinkTask delegate;

    /**
     * Own copy of the listeners given to the constructor; each element must be an
     * ImportTaskWrapper, or the cast when firing throws ClassCastException.
     */
    private final List listeners = new ArrayList();
    public FailurePolicyTask(ImportSinkTask delegate, List listeners, ErrorPolicy ...triggers) {
        this.delegate = delegate;
        // A null listeners list makes addAll throw NullPointerException.
        this.listeners.addAll(listeners);
        // No triggers given means ALL, so listeners fire on every completion, abort and failure.
        if(null == triggers || triggers.length == 0){
            this.triggers = new ErrorPolicy[]{ErrorPolicy.ALL};
        }else{
            this.triggers = triggers;
        }
    }

    @Override
    public void onCompleted(DocumentValue documentValue) {
        // Here listeners fire before the wrapped sink hears of completion; for abort and failure
        // they fire after it.
        if(Arrays.stream(triggers).anyMatch(o -> o == ErrorPolicy.ON_COMPLETED || o == ErrorPolicy.ALL)) {
            listeners.forEach(o -> ((ImportTaskWrapper)o).fire());
        }
        this.delegate.onCompleted(documentValue);
    }

    @Override
    public void onAborted(DocumentValue documentValue) {
        this.delegate.onAborted(documentValue);
        if(Arrays.stream(triggers).anyMatch(o -> o == ErrorPolicy.ON_ABORTED || o == ErrorPolicy.ALL)) {
            listeners.forEach(o -> ((ImportTaskWrapper)o).fire());
        }
    }

    @Override
    public void onFailed(DocumentValue documentValue, String error) {
        this.delegate.onFailed(documentValue, error);
        // Both onFailed variants use the ON_FAILED trigger.
        if(Arrays.stream(triggers).anyMatch(o -> o == ErrorPolicy.ON_FAILED || o == ErrorPolicy.ALL)) {
            listeners.forEach(o -> ((ImportTaskWrapper)o).fire());
        }
    }

    @Override
    public void onFailed(DocumentValue documentValue, Throwable error) {
        this.delegate.onFailed(documentValue, error);
        if(Arrays.stream(triggers).anyMatch(o -> o == ErrorPolicy.ON_FAILED || o == ErrorPolicy.ALL)){
            listeners.forEach(o -> ((ImportTaskWrapper)o).fire());
        }
    }

    @Override
    public void onMessage(String message) {
        this.delegate.onMessage(message);
    }

    @Override
    public void onProgress(long progress, long total) {
        this.delegate.onProgress(progress, total);
    }
}
