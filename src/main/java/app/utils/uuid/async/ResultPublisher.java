package app.utils.uuid.async;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;

import t3.utils.executor.ExecutorHolder;

class ResultPublisher implements Flow.Publisher {

    final List results;

    ResultPublisher (List results) {
        this.results = results;
    }

    @Override
    public void subscribe(Flow.Subscriber subscriber) {
        // The subscription is only there for the contract: every result is pushed whatever was
        // requested, and the run cannot be cancelled.
        subscriber.onSubscribe(new Flow.Subscription() {
            @Override
            public void request(long n) {
            }

            @Override
            public void cancel() {
            }
        });
        // Runs all tasks one after another on the shared executor; the first exception stops the
        // sequence and goes to onError.
        CompletableFuture.runAsync(() -> {
            try {

                for (AsyncTask r : (List<AsyncTask>) results) {
                    subscriber.onNext(r.runForUpdate());
                }

                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }, ExecutorHolder.executor);
    }
}
