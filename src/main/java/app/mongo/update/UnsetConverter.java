/*
 * Records, for each pre-image, the values of the $unset fields that the pre-image actually holds,
 * as before-only items. Values in the $unset document are never read; only its keys matter. A
 * pre-image holding none of the listed paths yields no record.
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
class UnsetConverter extends UpdateConverter {
    //@formatter:on


    public
    UnsetConverter(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection()
                                           .orElseThrow(() -> new RuntimeException("Missing Update document"));
        final NanoTimeId actionId = context.getActionId();
        final LocalDateTime timestampMetric = context.getTimestamp();

        final List<UpdateData> updateOps = new ArrayList<>();
        // Unwinding
        for (final Document preImage : preImages) {
            // The update must contain a $unset document, or the cast yields null and entrySet
            // throws.
            final Set<Map.Entry<String, Object>> entries = ((Document) projection.get("$unset")).entrySet();
            final List<UpdateItem> ux = new ArrayList<>();
            for (Map.Entry<String, Object> previousEntry : entries) {
                final String key = previousEntry.getKey();

                // For example, {$unset: {a: 1, b: 1}} on pre-image {a: 5} gives one item (before
                // a: 5); b is absent and skipped.
                final Optional<Object> valueO = DocumentFields.getField(preImage, key, false);
                if (valueO.isPresent()) {
                    final Document before = new Document();
                    // Masked values are recorded as null
                    before.put(key, sanitize(valueO.get()));
                    // The item carries the raw _id, while the record below is keyed by a
                    // DocumentId built from the same pre-image.
                    final UpdateItem updateItem = new UpdateItem(preImage.get("_id"), Optional.of(before), Optional.empty());
                    ux.add(updateItem);
                }
            }
            // Optimization, don't push empty changes
            // In case the item didn't have any entry to unset
            if (!ux.isEmpty()) {
                final DocumentId documentId = DocumentId.fromDocument(preImage);
                final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
                updateOps.add(updateData);
            }
        }

        return updateOps;
    }
}
