package app.utils.docsview;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Flow;

import com.mongodb.client.result.UpdateResult;

import app.capture.CaptureContext;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.utils.uuid.async.AbstractTask;

/**
 * Takes the results of a type conversion's updates, in the order they ran: each result is merged
 * into the history capture taken before its update, and the modified counts are summed. At the end
 * (or at the first failure) the callback runs on the UI thread with the total.
 */
class ResultSubscriber implements Flow.Subscriber {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final int count;
    final AbstractTask callback;
    final List<CaptureContext> contexts;
    final List<Optional<CaptureResult>> captures;
    private int index;
    private long modified;

    ResultSubscriber(DocsViewControllerMongo host, UiCallbacks callbacks, int count, AbstractTask callback,
            List<CaptureContext> contexts, List<Optional<CaptureResult>> captures) {
        this.host = host;
        this.callbacks = callbacks;
        this.count = count;
        this.callback = callback;
        this.contexts = contexts;
        this.captures = captures;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object item) {
        UpdateResult result = (UpdateResult) item;
        int i = index++;
        if (result != null) {
            modified += result.getModifiedCount();
            if (i < captures.size())
                captures.get(i).ifPresent(c -> DataCapture.onUpdated(contexts.get(i), c, result));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        callback.setError(throwable);
        callback.setProgress(modified);
        callbacks.asyncExecOnUiThread(callback);
    }

    @Override
    public void onComplete() {
        callback.setProgress(modified);
        callbacks.asyncExecOnUiThread(callback);
    }
}
