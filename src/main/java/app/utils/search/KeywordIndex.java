/*
 * Provides keyword search mapping each document key to its normalized term set. index() replaces
 * the whole content. scoreAll() scores every document against the query by counting exact term
 * matches and summing substring match ratios, and can first require the punctuation-split pieces
 * of the query to appear. search() sorts those ScoredItems best first and returns only the keys.
 * Public methods are synchronized, so indexing and searching on one instance never interleave.
 */
package app.utils.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class KeywordIndex implements SearchIndex {
    /**
     * LinkedHashMap keeps indexing order, and the stable sort in search() keeps that order among
     * equally scored keys.
     */
    private final Map<Object, Set<String>> termsByKey = new LinkedHashMap<>();
    private final String splitPattern;
    private final boolean caseSensitive;

    public KeywordIndex(boolean removePunctuation, boolean caseSensitive) {
        // Splitting applies only to query terms; indexed terms are never split. An empty pattern
        // turns splitting off.
        if (removePunctuation) splitPattern = "[^a-zA-Z0-9]+";
        else splitPattern = "";
        this.caseSensitive = caseSensitive;
    }

    public KeywordIndex(boolean removePunctuation) {
        this(removePunctuation, false);
    }

    public KeywordIndex() {
        this(false);
    }


    @Override
    public synchronized void index(Collection<? extends Map.Entry<?, ? extends Collection<String>>> entries) {
        // Each call replaces prior content; entries whose values normalize to nothing are left
        // out, even from empty-query results.
        termsByKey.clear();
        entries.forEach(e -> {
            Set<String> terms = normalize(e.getValue().stream(), caseSensitive);
            if (!terms.isEmpty()) {
                termsByKey.put(e.getKey(), terms);
            }
        });
    }


    @Override
    public synchronized List search(Collection<String> terms) {
        return scoreAll(terms).stream().sorted().map(it -> it.item).collect(Collectors.toList());
    }

    public synchronized List<ScoredItem> scoreAll(Collection<String> terms) {
        final Set<String> extraTerms;
        // A term without separators splits to itself, so with splitting on, ["foo-bar"] gives
        // extra pieces {foo, bar} and ["cat"] gives {cat}.
        if (!splitPattern.isEmpty()) {
            extraTerms = terms.stream()
                    .map(t -> t.split(splitPattern))
                    .map(Arrays::asList)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        }
        else extraTerms = Collections.emptySet();

        final Set<String> term;
        if (!extraTerms.isEmpty()) {
            // query has words to split
            term = normalize(
                    Stream.concat(
                            terms.stream(),
                            extraTerms.stream()
                    ),
                    caseSensitive
            );
        }
        else {
            term = normalize(terms.stream(), caseSensitive);
        }

        // An empty normalized query returns every indexed key with zero scores instead of nothing.
        if (term.isEmpty()) {
            return termsByKey.keySet().stream()
                    .map(key -> new ScoredItem(0, 0, key))
                    .collect(Collectors.toList());
        }

        return termsByKey.entrySet().stream()
                .filter(x -> {
                    if (!extraTerms.isEmpty()) {
                        // Every extra piece, lower-cased unless case sensitive, must occur as a
                        // substring of the document's terms joined by spaces, or the document is
                        // dropped.
                        String value = String.join(" ", x.getValue());
                        if (extraTerms.stream().map(s -> caseSensitive ? s : s.toLowerCase()).allMatch(value::contains)) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    return true;
                })
                .map(it -> scoreEntry(it.getKey(), it.getValue(), term))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * For each query term, an equal word adds one exact match and contributes no partial score;
     * otherwise the term adds its best ratio of term length to containing-word length. For
     * example, "cat" against {cats, category} adds 3/4 = 0.75.
     */
    private Optional<ScoredItem> scoreEntry(Object key, Set<String> terms, Set<String> searchTerm) {
        int exactMatches = 0;
        double partialScore = 0;

        for (final String st : searchTerm) {
            double tempScore = 0.0;
            for (final String word : terms) {
                if (!word.contains(st)) {
                    continue;
                }

                if (word.equals(st)) {
                    exactMatches++;
                    // Resets the term's best ratio so that a partial match found earlier does not
                    // also count once an exact match is found.
                    tempScore = 0.0;
                    break;
                }
                tempScore = Math.max(tempScore, (double) st.length() / (double) word.length());
            }
            partialScore += tempScore;
        }

        // Both totals are never negative, so this drops exactly the documents in which no query
        // term occurs at all.
        if (exactMatches <= 0 && !(partialScore > 0)) {
            return Optional.empty();
        }


        return Optional.of(
                new ScoredItem(exactMatches, partialScore, key)
        );
    }

    /**
     * Lower-cases unless case sensitive, trims, drops empty strings and removes duplicates through
     * a Set.
     */
    private static Set<String> normalize(Stream<String> terms, boolean caseSensitive) {
        return terms.map(s -> caseSensitive ? s : s.toLowerCase())
                .map(String::trim)
                .filter(it -> !it.isEmpty())
                .collect(Collectors.toSet());
    }
}
