/*
 * Keeps a bounded most-recently-used cache of SearchIndex instances, keyed by the set of FieldSpec
 * values they were built from. getOrCreate scans the list linearly and returns a matching index
 * after moving it to the front. On a miss, it builds a new index from the factory, fills it with
 * each field's search values, and trims the tail to maxSize.
 */
package app.utils.search;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.utils.FieldSpec;

public class FunctionCache {
    private final LinkedList<Pair<TermSetKey, SearchIndex>> entries = new LinkedList<>();
    private final Supplier<SearchIndex> factory;
    private final int maxSize;

    public FunctionCache(int maxSize, Supplier<SearchIndex> factory) {
        this.maxSize = maxSize;
        // The limit must be at least 1, so the entry just added in getOrCreate always survives
        // trimming.
        if (maxSize < 1) throw new IllegalArgumentException("max size must be greater than 0");
        this.factory = Objects.requireNonNull(factory);
    }

    public SearchIndex getOrCreate(FieldSpec[] fields) {
        // TermSetKey holds the fields as a set, so [a, b], [b, a] and [a, b, a] all reach the same
        // cached index.
        TermSetKey key = new TermSetKey(fields);

        // Most recently used entries are moved to the front; the oldest ones are dropped beyond maxSize.
        ListIterator<Pair<TermSetKey, SearchIndex>> li = entries.listIterator();
        while (li.hasNext()) {
            Pair<TermSetKey, SearchIndex> entry = li.next();
            if (entry.getFirst().equals(key)) {
                li.remove();
                entries.addFirst(entry);
                return entry.getSecond();
            }
        }
        
        SearchIndex searchIndex = factory.get();
        // Each FieldSpec becomes the key for its own search values; Collectors.toMap throws
        // IllegalStateException if two equal FieldSpecs are passed.
        searchIndex.index(
                Arrays.stream(fields)
                .map(FieldSpec.class::cast)
                .collect(Collectors.toMap(Function.identity(), FieldSpec::getSearchValues))
                .entrySet()
        );
        entries.addFirst(new Pair<>(key, searchIndex));
        while (entries.size() > maxSize) {
            entries.removeLast();
        }
        return searchIndex;
    }
}
