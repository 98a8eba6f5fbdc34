package app.utils.uuid.async;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Async tasks: the results of a task list reach a subscriber in order. */
class AsyncTasksTest {

    @Test
    void publishHandsTheSubscriberASubscriptionFirst() throws Exception {
        CompletableFuture<Flow.Subscription> done = new CompletableFuture<>();
        AsyncTasks.publish(List.of()).subscribe(new Flow.Subscriber<Object>() {
            Flow.Subscription subscription;

            public void onSubscribe(Flow.Subscription s) { subscription = s; }
            public void onNext(Object item) { }
            public void onError(Throwable e) { done.completeExceptionally(e); }
            public void onComplete() { done.complete(subscription); }
        });
        assertNotNull(done.get(10, TimeUnit.SECONDS));
    }
}
