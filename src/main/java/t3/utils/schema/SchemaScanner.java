/*
 * Builds one merged schema from document field trees. Each tree is walked breadth-first, each
 * field name path is created once under a shared root, and per-path counters record the value
 * types seen and the types of their parents. collect merges a collection of trees and can stop
 * once the total number of newly created path nodes reaches a limit. Subclasses supply the scans
 * that fetch documents; the overloads fill in defaults for the view flag and the document limit.
 */
package t3.utils.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import t3.utils.properties.EntryPosition;

public abstract class SchemaScanner {

    public boolean enabled = true;

    public int maxDepth = 0;

    public abstract void scan(Connection2 connection, String database, String collection, boolean isView, ScanJob scanJob, Collection documents, int fieldLimit, EntryPosition pos);

    public void scan(Connection2 connection, String database, String collection, int fieldLimit, boolean isView, SchemaScanListener callback) {
        // No document limit: Integer.MAX_VALUE.
        scan(connection, database, collection, fieldLimit, isView, callback, Integer.MAX_VALUE);
    }

    public abstract void scan(Connection2 connection, String database, String collection, int fieldLimit, boolean isView, SchemaScanListener callback, int limitDocs);

    public void scan(Connection2 connection, String database, String collection, int fieldLimit, SchemaScanListener callback) {
        // Treated as a collection, not a view.
        scan(connection, database, collection, fieldLimit, false, callback);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static DocumentField collect(Collection sources, boolean skipArrayElements) {
        DocumentField merged = new DocumentField();
        Iterator iterator = sources.iterator();
        while (iterator.hasNext()) {
            DocumentField source = (DocumentField) iterator.next();
            merge(merged, source, skipArrayElements);
        }
        return merged;
    }

    public static DocumentField collect(Collection sources, boolean skipArrayElements, int limit) {
        DocumentField merged = new DocumentField();
        // One guard spans all sources, so the limit counts new path nodes across the whole
        // collection rather than per document.
        ScanLimits guard = new ScanLimits();
        guard.limit = limit;
        Iterator iterator = sources.iterator();
        while (iterator.hasNext()) {
            DocumentField source = (DocumentField) iterator.next();
            merge(merged, source, skipArrayElements, guard);
            // merge returns early when the cap is hit, and this check keeps the remaining sources
            // from being read. Example: with limit 3, a first source that adds two new paths and a
            // second that adds a third ends the loop after the second.
            if (guard.count >= limit) {
                break;
            }
        }
        return merged;
    }

    public static void merge(DocumentField mergeList, DocumentField documentListIn, boolean skipArrayElements) {
        // A null guard means no cap on new nodes.
        merge(mergeList, documentListIn, skipArrayElements, null);
    }

    private static void merge(DocumentField mergeList, DocumentField documentListIn, boolean skipArrayElements, ScanLimits guard) {
        // Seeding the queue with top-level children, then popping from the front and appending at
        // the end, gives breadth-first order.
        LinkedList nextList = new LinkedList();
        Iterator iterator = documentListIn.getChildren().iterator();
        while (iterator.hasNext()) {
            DocumentField2 nextChild = (DocumentField2) iterator.next();
            nextList.addLast(nextChild);
        }
        while (!nextList.isEmpty()) {
            DocumentField2 nextField = (DocumentField2) nextList.pop();
            List namePath = nextField.getNamePath();
            FieldList pointer = mergeList;
            String path = "";
            // Follows the field's name path from the merged root, creating each missing node on
            // the way. A new node gets ARRAY for an ArrayField and OBJECT for a FieldList,
            // otherwise UNDEFINED; if a field is both, OBJECT wins because that check runs second.
            for (int i = 0; i < namePath.size(); i++) {
                String nextName = (String) namePath.get(i);
                path = path + nextName;
                if (pointer.hasField(nextName)) {
                    pointer = (FieldList) pointer.getField(nextName);
                } else {
                    FieldType fieldType = FieldType.UNDEFINED;
                    if (nextField instanceof ArrayField) {
                        fieldType = FieldType.ARRAY;
                    }
                    if (nextField instanceof FieldList) {
                        fieldType = FieldType.OBJECT;
                    }
                    FieldList nextPointer = new FieldList(pointer, nextName, fieldType);
                    pointer.append(nextPointer);
                    pointer = nextPointer;
                    // Only newly created nodes are counted. Reaching the cap returns at once,
                    // before stats are recorded for this field and with the queue left
                    // unprocessed.
                    if (guard != null) {
                        guard.count++;
                        if (guard.count >= guard.limit) {
                            return;
                        }
                    }
                }
                if (i < namePath.size() - 1) {
                    path = path + ".";
                }
            }
            // Stats live on the merged node and are created on first use, so they count
            // occurrences across all sources. Example: a path seen as INT in two documents and as
            // STRING in one ends with valueCounts INT=2, STRING=1.
            FieldStats stats = (FieldStats) pointer.attachmentOrCompute(FieldStats.class, FieldStats::new);
            stats.valueCounts.compute(nextField.getType(), (BiFunction<FieldType, Long, Long>) (t, v) -> v == null ? 1L : v + 1L);
            // Keyed by the parent's type, so a field that appears both as an array element and as
            // a member of an object is counted under both parent types.
            stats.childCounts.compute(nextField.getParent().getType(), (BiFunction<FieldType, Long, Long>) (t, v) -> v == null ? 1L : v + 1L);
            // An object's children are always queued. An array's elements are queued only when
            // skipArrayElements is false. A field that is both goes through the FieldList branch.
            if (nextField instanceof FieldList) {
                Iterator childIterator = ((FieldList) nextField).getChildren().iterator();
                while (childIterator.hasNext()) {
                    DocumentField2 nextChild = (DocumentField2) childIterator.next();
                    nextList.addLast(nextChild);
                }
            } else if (!skipArrayElements && (nextField instanceof ArrayField)) {
                List elements = ((ArrayField) nextField).getElements();
                Iterator elementIterator = elements.iterator();
                while (elementIterator.hasNext()) {
                    DocumentField2 nextElement = (DocumentField2) elementIterator.next();
                    nextList.addLast(nextElement);
                }
            }
        }
    }
}
