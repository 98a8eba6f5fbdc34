/*
 * Pairs a search result with its exact match count, partial score and priority, and orders results
 * best first when sorted.
 */
package app.utils.search;

public class ScoredItem implements Comparable {

    public final int exactMatches;

    public final double partialScore;

    public final int priority;

    public final Object item;

    public ScoredItem(int exactMatches, double partialScore, Object item) {
        this(exactMatches, partialScore, 0, item);
    }

    public ScoredItem(int exactMatches, double partialScore, int priority, Object item) {
        this.exactMatches = exactMatches;
        this.partialScore = partialScore;
        this.item = item;
        this.priority = priority;
    }

    // Descending order: exact matches first, then partial score; priority only counts where the score is positive.
    public int compareWith(ScoredItem item) {
        int result;
        result = Integer.compare(item.exactMatches, exactMatches);
        if (result != 0) return result;
        // Exact counts are equal at this point, so either both priorities count or both are
        // treated as 0; with one exact match each, priority 5 sorts before 2.
        result = Integer.compare(item.exactMatches > 0 ? item.priority : 0, this.exactMatches > 0 ? priority : 0);
        if (result != 0) return result;
        result = Double.compare(item.partialScore, partialScore);
        if (result != 0) return result;
        // Breaks ties in partial score by priority, counted only for items with a positive partial
        // score.
        result = Integer.compare(item.partialScore > 0 ? item.priority : 0, this.partialScore > 0 ? priority : 0);
        if (result != 0) return result;
        // Full ties return 0, so stable sorts keep the items' input order.
        return result;
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a ScoredItem fails with ClassCastException.
        return compareWith((ScoredItem) o);
    }
}
