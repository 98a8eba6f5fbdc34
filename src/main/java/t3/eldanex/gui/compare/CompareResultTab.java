package t3.eldanex.gui.compare;

/**
 * Marks the tab showing the results of a data compare: asking for a new view of it opens a new
 * compare and sync.
 */
public interface CompareResultTab {
}
