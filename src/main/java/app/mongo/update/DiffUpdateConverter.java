/*
 * Builds a change record by structurally comparing the before and after documents held in the
 * context's DocumentPair, rather than by reading an update operator. The comparator marks each
 * child field with a DiffKind. Fields only on the before side become removal items, fields only on
 * the after side become addition items, and changed fields are diffed again and mapped through
 * diffToEntry. Values are read back from BSON copies of the two documents by the field's described
 * path, so a path that cannot be resolved throws. At most one UpdateData is produced, keyed by the
 * before document's id.
 */
package app.mongo.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.capture.CaptureContext;
import app.capture.DocumentPair;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;
import app.changelog.update.UpdateData;
import app.changelog.update.UpdateItem;
import comparison.DocumentComparator;
import t3.comparison.DocumentDiff;
import t3.utils.DocumentFields;
import app.utils.uuid.DocumentConverter;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

//@formatter:off
/**
 * Tries to figure out the structural difference between the pre-image and the post-image and generate the corresponding update patch off this
 *
 */
public
class DiffUpdateConverter extends UpdateConverter {
    //@formatter:on


    public
    DiffUpdateConverter(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection()
                                           .orElseThrow(() -> new RuntimeException("Missing Update document"));
        // Both the projection and the document pair must be in the context; a missing one throws
        // before any comparison.
        final DocumentPair documentPair = context.getDocumentPair()
                                                 .orElseThrow(() -> new RuntimeException("Missing Update params"));

        final NanoTimeId actionId = context.getActionId();

        final LocalDateTime timestampMetric = context.getTimestamp();

        final List<UpdateData> updateOps = new ArrayList<>();

        final DocumentField before = documentPair.getBefore();
        final DocumentField after = documentPair.getAfter();

        final DocumentComparator documentComparator = new DocumentComparator(true);
        // When the comparator result is false, an empty list is returned rather than a record with
        // no items.
        final boolean hasChanges = documentComparator.compare(before, after);
        if (!hasChanges) {
            // Nothing changed, nothing to record
            return updateOps;
        }

        // BSON copies are needed because field values are looked up by path with DocumentFields,
        // while the comparison works on the DocumentField tree.
        final Document beforeBson = DocumentConverter.toDocument(before);
        final Document afterBson = DocumentConverter.toDocument(after);

        final List<UpdateItem> updateItems = new ArrayList<>();
        final List<DocumentField2> children = before.getChildren();
        for (DocumentField2 child : children) {
            final DiffKind diffKind = child.getMatchMode();

            // Only SOURCE_ONLY_SOURCE_SIDE children are taken here; other kinds on the before side
            // are skipped, and changed fields are picked up only through the after side's children
            // below.
            if (diffKind == DiffKind.SOURCE_ONLY_SOURCE_SIDE) {
                // The field exists only in the pre-image, so it is recorded as removed

                final Object value = DocumentFields.getField(beforeBson, child.describe(), false)
                                                   .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + child.describe()));
                final Document r = new Document(child.describe(), value);
                final Object documentId = beforeBson.get("_id");
                updateItems.add(new UpdateItem(documentId, Optional.of(r), Optional.empty()));
            }
        }

        // The unchecked cast assumes the after document's children are DocumentField2 elements;
        // any other element type fails with ClassCastException when iterated.
        for (DocumentField2 child : (List<DocumentField2>) after.getChildren()) {
            final DiffKind diffKind = child.getMatchMode();

            if (diffKind == DiffKind.TARGET_ONLY_TARGET_SIDE) {
                // The field exists only in the post-image, so it is recorded as added

                final Object value = DocumentFields.getField(afterBson, child.describe(), false)
                                                   .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + child.describe()));
                final Document r = new Document(child.describe(), value);
                final Object documentId = beforeBson.get("_id");
                updateItems.add(new UpdateItem(documentId, Optional.empty(), Optional.of(r)));
            }
            else {
                // Any kind other than IDENTICAL is diffed again between the child and its
                // counterpart from getPrev. Each resulting diff becomes one item, so a nested
                // change can add several items.
                if (diffKind != DiffKind.IDENTICAL) {
                    final List<DocumentDiff> diffz = new DocumentComparator(true).diff(child.getPrev(), child);
                    for (DocumentDiff documentDiff : diffz) {
                        final UpdateItem updateItem = diffToEntry(beforeBson, afterBson, documentDiff);
                        updateItems.add(updateItem);
                    }
                }
            }
        }

        // A single record is built for the whole pair, keyed by the before document's id, and all
        // its items share that same _id value.
        final DocumentId documentId = DocumentId.fromDocument(beforeBson);
        final UpdateData updateData = new UpdateData(documentId, actionId, timestampMetric, updateItems);
        updateOps.add(updateData);

        return updateOps;
    }

    /**
     * Maps one diff to an item in one of three ways. Both sides present gives a before-and-after
     * pair, only a source gives a removal, and only a target gives an addition. Each side is read
     * from its own BSON document: a source path is resolved in the before document and a target
     * path in the after document.
     */
    private
    UpdateItem diffToEntry(final Document beforeBson, final Document afterBson, final DocumentDiff documentDiff) {
        final Optional<DocumentField2> optSrc = documentDiff.getSource();
        final Optional<DocumentField2> optTrg = documentDiff.getTarget();
        if (optSrc.isPresent() && optTrg.isPresent()) {
            // Since both exist, then it's an update
            final DocumentField2 trg = optTrg.get();
            final DocumentField2 src = optSrc.get();
            final Object valueSrc = DocumentFields.getField(beforeBson, src.describe(), false)
                                                  .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + src.describe()));
            final Object valueTrg = DocumentFields.getField(afterBson, trg.describe(), false)
                                                  .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + trg.describe()));

            final Document r1 = new Document(src.describe(), valueSrc);
            final Document r2 = new Document(trg.describe(), valueTrg);
            // The id is always taken from the before document, also for the target side.
            final Object documentId = beforeBson.get("_id");
            return new UpdateItem(documentId, Optional.of(r1), Optional.of(r2));
        }
        else {
            if (optSrc.isPresent()) {
                final DocumentField2 src = optSrc.get();
                final Object value = DocumentFields.getField(beforeBson, src.describe(), false)
                                                   .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + src.describe()));
                final Document r = new Document(src.describe(), value);
                final Object documentId = beforeBson.get("_id");
                return new UpdateItem(documentId, Optional.of(r), Optional.empty());
            }
            else {
                // Reached when the source is absent; if the target is absent too, get throws
                // NoSuchElementException.
                final DocumentField2 trg = optTrg.get();
                final Object value = DocumentFields.getField(afterBson, trg.describe(), false)
                                                   .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + trg.describe()));
                final Document r = new Document(trg.describe(), value);
                final Object documentId = beforeBson.get("_id");
                return new UpdateItem(documentId, Optional.empty(), Optional.of(r));
            }
        }
    }
}
