/*
 * Searches documents across several fields by keeping one KeywordIndex per integer field id.
 * index() regroups IndexEntry values by field and rebuilds every per-field index. search() scores
 * each field, tags each hit with its field id as priority, merges hits for the same document by
 * summing scores and priorities, and returns the document ids best first.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MultiIndex {
    private Map<Integer, KeywordIndex> indexes = new HashMap<>();
    private final boolean caseSensitive;

    public MultiIndex() {
        this(false);
    }

    public MultiIndex(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Each call rebuilds from only the given entries, because index() clears all field indexes.
     */
    public void add(IndexEntry... entries) {
        index(Lists.newArrayList(entries));
    }

    public void index(Collection<IndexEntry> entries) {
        Map<Integer, Map<Object, Collection<String>>> groupedFieldValues = new HashMap<>();

        for (IndexEntry entry : entries) {
            entry.fieldValues.forEach((field, values) -> {
                // Creates a per-field map on the first sight of a field; a later entry with the
                // same docId overwrites the earlier values for that field.
                groupedFieldValues.compute(field, (k,v) -> v == null ? v = new LinkedHashMap<>() : v)
                        .put(entry.docId, values);
            });
        }

        indexes.clear();
        groupedFieldValues.forEach((fieldId, fieldValues) -> {
            // Punctuation splitting is always off here; only case sensitivity is configurable.
            KeywordIndex keywordIndex = new KeywordIndex(false, caseSensitive);
            keywordIndex.index(fieldValues.entrySet());
            indexes.put(fieldId, keywordIndex);
        });
    }

    public List search(Collection<String> terms) {
        List<ScoredItem> r = new ArrayList<>();

        indexes.forEach((fieldId, keywordIndex) -> {
            // The field id becomes the priority, so among otherwise equal hits, one from a
            // higher-numbered field sorts first.
            r.addAll(keywordIndex.scoreAll(terms).stream().map(s -> new ScoredItem(s.exactMatches, s.partialScore, fieldId, s.item)).collect(Collectors.toList()));
        });

        LinkedHashMap<Object, ScoredItem> map = new LinkedHashMap<>();
        for (ScoredItem term : r) {
            map.compute(term.item, (item, x) -> {
                if (x == null) return term;
                // Hits are summed per document: exact in field 1 (1, 0, priority 1) plus partial
                // in field 3 (0, 0.5, priority 3) gives (1, 0.5, 4).
                return new ScoredItem(x.exactMatches + term.exactMatches, x.partialScore + term.partialScore, x.priority + term.priority,  x.item);
            });
        }
        List<ScoredItem> result = Lists.newArrayList(map.values());
        Collections.sort(result);

        return result.stream()
                .map(it -> it.item)
                .collect(Collectors.toList());
    }
}
