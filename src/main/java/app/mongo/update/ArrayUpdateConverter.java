/*
 * Turns an array update described by a $pop or $set operator into before-images, producing one
 * UpdateData per pre-image. The operator document comes from the context projection, and the array
 * index and value come from the context's IndexedValue; convert throws if either is missing. For
 * each pre-image, buildOps pairs every key of the operator document with that single index and
 * value, so the record captures what the array slot held before the update.
 */
package app.mongo.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.CaptureContext;
import app.capture.IndexedValue;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;
import app.changelog.update.UpdateData;
import app.changelog.update.UpdateItem;

//@formatter:off
/**
 * Converts array updates given as $pop or $set, keyed by the field path
 * and the index taken from the array update params.
 */
public
class ArrayUpdateConverter extends UpdateConverter {
    //@formatter:on


    public
    ArrayUpdateConverter(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection()
                                           .orElseThrow(() -> new RuntimeException("Missing Update document"));
        final IndexedValue arrayUpdateParams = context.getIndexedValue()
                                                      .orElseThrow(() -> new RuntimeException("Missing ArrayUpdateParams document"));
        final NanoTimeId actionId = context.getActionId();

        final LocalDateTime timestampMetric = context.getTimestamp();

        final List<UpdateData> updateOps = new ArrayList<>();
        // Unrolling
        for (Document preImage : preImages) {
            // $pop is checked first, so when both operators are present only the $pop keys are
            // used.
            if (projection.get("$pop") != null) {
                final Document anUpdate = (Document) projection.get("$pop");
                final UpdateData updateData = buildOps(actionId, timestampMetric, preImage, anUpdate, arrayUpdateParams);
                updateOps.add(updateData);
            }
            else if (projection.get("$set") != null) {
                final Document anUpdate = (Document) projection.get("$set");
                final UpdateData updateData = buildOps(actionId, timestampMetric, preImage, anUpdate, arrayUpdateParams);
                updateOps.add(updateData);
            }
            else {
                // A pre-image whose projection has neither operator yields no record; it is only
                // logged.
                Logger.error("Didn't' manage to retrieve and convert update operation");
            }
        }

        return updateOps;
    }


    /**
     * The third parameter receives the pre-image and the fourth receives the operator document.
     * Every key in the operator document gets the same index and value: key tags with index 2 and
     * value x gives the before-image {tags.2: x} and no after side.
     */
    private
    UpdateData buildOps(final NanoTimeId actionId,
                        final LocalDateTime timestampMetric,
                        final Document anUpdate,
                        final Document proj,
                        final IndexedValue arrayUpdateParams) {

        final Set<Map.Entry<String, Object>> entries = proj.entrySet();
        final List<UpdateItem> ux = new ArrayList<>();
        for (Map.Entry<String, Object> previousEntry : entries) {
            final Object value = arrayUpdateParams.getValue();
            final Integer index = arrayUpdateParams.getIndex();
            final Object documentId = anUpdate.get("_id");
            final String komposite = previousEntry.getKey() + "." + index;

            final Document before = new Document();
            before.put(komposite, value);

            final UpdateItem updateItem = new UpdateItem(documentId, Optional.of(before), Optional.empty());
            ux.add(updateItem);
        }

        // The record is keyed by the pre-image's id, even when the operator document has no keys
        // and the item list is empty.
        final DocumentId documentId = DocumentId.fromDocument(anUpdate);
        final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
        return updateData;
    }
}
