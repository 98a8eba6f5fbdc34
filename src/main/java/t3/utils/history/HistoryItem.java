package t3.utils.history;

/**
 * A history entry that holds the query as it was run; the manager shows that text rather than the
 * entry's name.
 */
public interface HistoryItem
{
    String getQueryText();
}
