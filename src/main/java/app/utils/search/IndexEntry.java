/*
 * Holds one document id and its searchable values grouped by integer field id, the shape
 * MultiIndex.index regroups; neither part may be null.
 */
package app.utils.search;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;

public class IndexEntry {
    public final Object docId;
    public final Map<Integer, Collection<String>> fieldValues;

    public IndexEntry(Object docId, Map<Integer, Collection<String>> fieldValues) {
        Preconditions.checkNotNull(docId);
        Preconditions.checkNotNull(fieldValues);
        this.docId = docId;
        this.fieldValues = fieldValues;
    }
}
