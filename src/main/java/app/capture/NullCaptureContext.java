package app.capture;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * The context CaptureTaskBuilder.build() gives when a required parameter is missing: it holds no
 * connection, collection or query, counts as read-only, and DataCapture.startCapture refuses it
 * with a failed future.
 */
final class NullCaptureContext extends CaptureContext {

    NullCaptureContext() {
        super(null, null, null, null, null, Boolean.TRUE, Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), null, null, CompletableFuture.completedFuture(null));
    }
}
