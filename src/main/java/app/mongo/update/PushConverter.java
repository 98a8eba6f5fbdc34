/*
 * Records, for each pre-image, where every $push in the update would append its value, as
 * after-only items addressed by array index. The position is the current array length read from
 * the pre-image. One UpdateData is added per pre-image, even if no item was produced.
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
class PushConverter extends UpdateConverter {
    //@formatter:on


    public
    PushConverter(final CaptureContext context) {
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
            // The update must contain a $push document; without it the cast yields null and
            // entrySet throws.
            final Set<Map.Entry<String, Object>> entries = ((Document) projection.get("$push")).entrySet();
            final List<UpdateItem> ux = new ArrayList<>();
            for (final Map.Entry<String, Object> previousEntry : entries) {
                final String key = previousEntry.getKey();
                final Object value = previousEntry.getValue();
                final Object documentId = preImage.get("_id");

                final Optional<Object> listOpt = DocumentFields.getField(preImage, key, false);
                // A path absent from the pre-image yields no item for that key.
                if (listOpt.isPresent()) {
                    // The field must hold a list; any other type fails the cast.
                    final List<Object> list = (List<Object>) listOpt.get();
                    // The pushed value lands at the current end of the array
                    final String komposite = key + "." + list.size();

                    // For example, tags with three elements and a pushed value x gives the
                    // after-image {tags.3: x}. The value is stored exactly as given in the $push
                    // document and is not passed through sanitize.
                    final Document after = new Document();
                    after.put(komposite, value);
                    final UpdateItem updateItem = new UpdateItem(documentId, Optional.empty(), Optional.of(after));
                    ux.add(updateItem);
                }
            }
            final DocumentId documentId = DocumentId.fromDocument(preImage);
            final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
            updateOps.add(updateData);
        }

        return updateOps;
    }
}
