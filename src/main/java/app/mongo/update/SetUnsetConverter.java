/*
 * Records an update carrying both $set and $unset as one UpdateData per pre-image, with the $set
 * items first and the $unset items after them. A $set key becomes an after item, with the
 * pre-image's value as its before side when the path exists. A $unset key becomes a before-only
 * item, and only if the path exists. The projection must hold both operator documents, since each
 * is read and iterated without a null check.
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
class SetUnsetConverter extends UpdateConverter {
    //@formatter:on


    public
    SetUnsetConverter(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection().orElseThrow(() -> new RuntimeException("Missing Update document"));
        final NanoTimeId actionId = context.getActionId();
        final LocalDateTime timestampMetric = context.getTimestamp();

        final List<UpdateData> updateOps = new ArrayList<>();

        for (final Document anUpdate : preImages) {
            final List<UpdateItem> ux = new ArrayList<>();
            // Unwinding
            final Document attrToSet = (Document) projection.get("$set");
            final Set<Map.Entry<String, Object>> entriesToSet = attrToSet.entrySet();
            for (Map.Entry<String, Object> previousEntry : entriesToSet) {
                final String key = previousEntry.getKey();
                final Object valueSet = previousEntry.getValue();
                final Object documentId = anUpdate.get("_id");
                // A $set key whose value is null produces no item at all, not even a before side.
                if (valueSet != null) {
                    final Document after = new Document();
                    after.put(key, valueSet);
                    // $set items carry the pre-image value, when present, as the before side.
                    final Optional<Document> before = DocumentFields.getField(anUpdate, key, false).map(previous -> {
                        final Document b = new Document();
                        // The captured earlier value is sanitized, while the new value in after is
                        // kept as given.
                        b.put(key, sanitize(previous));
                        return b;
                    });
                    final UpdateItem updateItem = new UpdateItem(documentId, before, Optional.of(after));
                    ux.add(updateItem);
                }
            }

            // Without a $unset document the cast yields null and entrySet throws, even when $set
            // alone changed something.
            final Document attrToUnset = (Document) projection.get("$unset");
            final Set<Map.Entry<String, Object>> entriesToUnset = attrToUnset.entrySet();

            for (Map.Entry<String, Object> previousEntry : entriesToUnset) {
                final String key = previousEntry.getKey();
                final Object documentId = anUpdate.get("_id");


                final Optional<Object> valueO = DocumentFields.getField(anUpdate, key, false);
                // Process only if the field is actually there
                if (valueO.isPresent()) {
                    final Document before = new Document();
                    // For example, {$unset: {a: 1}} on pre-image {a: 5} gives the item (before a:
                    // 5); on a pre-image without a, it gives no item.
                    before.put(key, sanitize(valueO.get()));
                    final UpdateItem updateItem = new UpdateItem(documentId, Optional.of(before), Optional.empty());
                    ux.add(updateItem);
                }
            }

            // Unlike UnsetConverter, this adds a record even when both loops produced no items.
            final DocumentId documentId = DocumentId.fromDocument(anUpdate);
            final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
            updateOps.add(updateData);
        }

        return updateOps;
    }
}
