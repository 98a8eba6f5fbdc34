/*
 * Captures the effect of a $rename on each pre-image as before and after items, so both the
 * vanished source field and any overwritten target field are recorded. For each old-to-new pair
 * whose old path exists, one item removes the old key and a second sets the new key. The second
 * item carries the target's earlier value as its before side when one existed. Pre-images where no
 * listed source field exists produce no record.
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
class RenameConverter extends UpdateConverter {
    //@formatter:on


    public
    RenameConverter(final CaptureContext context) {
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
            // The update must contain a $rename document, or the cast yields null and entrySet
            // throws.
            final Set<Map.Entry<String, Object>> entries = ((Document) projection.get("$rename")).entrySet();
            final List<UpdateItem> ux = new ArrayList<>();
            for (final Map.Entry<String, Object> previousEntry : entries) {
                final String originalKey = previousEntry.getKey();
                // Each $rename value must be a string path; any other type throws
                // ClassCastException.
                final String newKey = (String) previousEntry.getValue();
                final Object documentId = preImage.get("_id");

                final Optional<Object> originalFieldO = DocumentFields.getField(preImage, originalKey, false);
                // If the field exists, otherwise don't bother to save it
                if (originalFieldO.isPresent()) {
                    final Document before = new Document();
                    // Before sides pass through sanitize, so a masked value is stored as null.
                    before.put(originalKey, sanitize(originalFieldO.get()));
                    final UpdateItem updateItem = new UpdateItem(documentId, Optional.of(before), Optional.empty());
                    ux.add(updateItem);

                    // If the target key was already present then save that too
                    final Optional<Object> keyO = DocumentFields.getField(preImage, newKey, false);
                    if (keyO.isPresent()) {
                        final Document before1 = new Document();
                        before1.put(newKey, sanitize(keyO.get()));

                        final Document after = new Document();
                        // The after side stores the moved value unsanitized. For example,
                        // {$rename: {a: "b"}} on {a: 1, b: 2} gives the items (before a: 1) and
                        // (before b: 2, after b: 1).
                        after.put(newKey, originalFieldO.get());

                        final UpdateItem updateItem1 = new UpdateItem(documentId, Optional.of(before1), Optional.of(after));
                        ux.add(updateItem1);
                    }
                    else {
                        // With no earlier target the item is add-only; {a: 1} renamed to b gives
                        // (after b: 1).
                        final Document after = new Document();
                        after.put(newKey, originalFieldO.get());

                        final UpdateItem updateItem1 = new UpdateItem(documentId, Optional.empty(), Optional.of(after));
                        ux.add(updateItem1);
                    }
                }
            }
            // If any change was recorded then 'save' it
            if (!ux.isEmpty()) {
                final DocumentId documentId = DocumentId.fromDocument(preImage);
                final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, ux);
                updateOps.add(updateData);
            }
        }

        return updateOps;
    }
}
