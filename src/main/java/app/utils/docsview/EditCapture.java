package app.utils.docsview;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.Document;

import com.mongodb.client.result.UpdateResult;

import app.capture.ActionType;
import app.capture.CaptureContext;
import app.capture.CaptureResult;
import app.capture.CaptureSettings;
import app.capture.CaptureTaskBuilder;
import app.capture.DataCapture;
import app.capture.UpdateType;
import app.utils.connman.Connection2;

/**
 * Runs one update between the two history steps every edit takes when collection history is on:
 * capture the documents before the update, and merge the capture with the update's result once it
 * succeeded (as the controller does around its own updates).
 */
final class EditCapture {

    private EditCapture() {
    }

    static UpdateResult update(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            UpdateType type, Document query, Document update, boolean bypassValidation, Optional<CaptureSettings> capture,
            Supplier<UpdateResult> write) {
        CaptureContext context = new CaptureTaskBuilder()
                .withConnection(connection)
                .withCollectionName(collName)
                .withDatabaseName(dbName)
                .withEventType(ActionType.Update)
                .withUpdateType(type)
                .withReadOnly(host.isReadOnly())
                .withQuery(query)
                .withProjection(update)
                .withBypassValidation(bypassValidation)
                .withUpsert(false)
                .withOrdered(false)
                .build();
        Optional<CaptureResult> pending = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, capture).join();
        UpdateResult result = write.get();
        pending.ifPresent(c -> DataCapture.onUpdated(context, c, result));
        return result;
    }
}
