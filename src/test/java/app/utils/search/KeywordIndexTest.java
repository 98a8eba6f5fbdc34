package app.utils.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The table tree filter and the index search: keys are found by their terms, exact hits rank
 * before partial ones, and a document matched in several fields ranks by the sum.
 */
class KeywordIndexTest {

    private static Map.Entry<Object, List<String>> entry(Object key, String... terms) {
        return Map.entry(key, List.of(terms));
    }

    @Test
    void tableFilterFindsMatchingTablesExactHitsFirst() {
        // As AbstractTableNode does: one entry per table with its search terms.
        SearchIndex index = new KeywordIndex();
        index.index(List.of(
                entry("order_items", "order_items", "sales"),
                entry("invoices", "invoices", "billing"),
                entry("order", "order", "sales")));

        // Case-insensitive; "order" is an exact hit for one table and a partial one for the other.
        assertEquals(List.of("order", "order_items"), index.search(List.of("ORDER")));
        assertEquals(List.of("invoices"), index.search(List.of("bill")));
        assertEquals(List.of(), index.search(List.of("customer")));
    }

    @Test
    void blankQueryKeepsEveryKeyAndReindexReplaces() {
        KeywordIndex index = new KeywordIndex();
        index.index(List.of(entry("a", "alpha"), entry("b", "beta")));
        assertEquals(List.of("a", "b"), index.search(List.of("  ")));

        index.index(List.of(entry("c", "gamma")));
        assertEquals(List.of("c"), index.search(List.of("")));
    }

    @Test
    void partialScoreRanksTheCloserWordFirst() {
        KeywordIndex index = new KeywordIndex();
        index.index(List.of(entry("long", "functionality"), entry("short", "functions")));
        // "func" is 4/9 of "functions" and 4/13 of "functionality".
        assertEquals(List.of("short", "long"), index.search(List.of("func")));
    }

    @Test
    void multiIndexSumsFieldsAndPrefersHigherFieldOnTies() {
        MultiIndex index = new MultiIndex();
        index.add(
                new IndexEntry("inName", Map.of(1, List.of("beta"))),
                new IndexEntry("inKeys", Map.of(2, List.of("beta"), 1, List.of("alpha"))),
                new IndexEntry("inBoth", Map.of(1, List.of("beta"), 2, List.of("beta"))));

        // Two exact hits first; then the one-hit documents, field 2 before field 1.
        assertEquals(List.of("inBoth", "inKeys", "inName"), index.search(List.of("beta")));

        index.add(new IndexEntry("other", Map.of(1, List.of("beta"))));
        assertEquals(List.of("other"), index.search(List.of("beta")));
    }

    @Test
    void tokenizersSplitTextIntoTerms() {
        assertEquals(List.of("name", "Bob", "tags", "a", "b"),
                new JsonTokenizer().tokenize("{\"name\": \"Bob\", 'tags':[a,b]}"));
        assertEquals(List.of("find", "one"), new WhitespaceTokenizer().tokenize(" find \t one "));
        assertEquals(List.of(), new JsonTokenizer().tokenize(null));
    }
}
