/*
 * Records, for each pre-image, what every $set field held before the update and the value it is
 * set to. The $set document comes either from the first stage of an update pipeline or from the
 * update itself, chosen by the context's ordered flag. Keys present in the pre-image give
 * before-and-after items, and missing keys give after-only items. One UpdateData is added per
 * pre-image, even when it has no items.
 */
package app.mongo.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import app.capture.CaptureContext;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;
import app.changelog.update.UpdateData;
import app.changelog.update.UpdateItem;
import t3.utils.DocumentFields;

//@formatter:off
public
class SetConverter extends UpdateConverter {
    //@formatter:on


    public
    SetConverter(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection().orElseThrow(() -> new RuntimeException("Missing Update document"));
        final NanoTimeId actionId = context.getActionId();
        final LocalDateTime timestampMetric = context.getTimestamp();
        // The ordered flag is required here; without it this throws, even for a plain $set update.
        final Boolean isVersion5Plus = context.getOrdered().orElseThrow(() -> new RuntimeException("Missing Update document"));

        final List<UpdateData> updateOps = new ArrayList<>();
        // Unwinding
        for (Document anUpdate : preImages) {
            // The $set is read either from the first pipeline stage or from the update document itself
            final Set<Map.Entry<String, Object>> entries = isVersion5Plus ? ((Document) ((Document) ((ArrayList) projection.get("updatePipe")).get(0)).get("$set")).entrySet()
                                                                          : ((Document) projection.get("$set")).entrySet();
            final List<UpdateItem> ux = new ArrayList<>();
            for (Map.Entry<String, Object> previousEntry : entries) {
                final String key = previousEntry.getKey();
                final Object value = previousEntry.getValue();

                final Optional<Object> initialValueO = DocumentFields.getField(anUpdate, key, false);

                final Object documentId = anUpdate.get("_id");
                if (initialValueO.isPresent()) {
                    Document before = new Document();
                    // Only the before side is sanitized; the new value is stored as given.
                    before.put(key, sanitize(initialValueO.get()));
                    Document after = new Document();
                    after.put(key, value);
                    final UpdateItem updateItem = new UpdateItem(documentId, Optional.of(before), Optional.of(after));
                    ux.add(updateItem);
                }
                else {
                    Document after = new Document();
                    after.put(key, value);
                    final UpdateItem updateItem = new UpdateItem(documentId, Optional.empty(), Optional.of(after));
                    ux.add(updateItem);
                }
            }
            final DocumentId documentId = DocumentId.fromDocument(anUpdate);
            final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
            updateOps.add(updateData);
        }
        return updateOps;
    }
}
