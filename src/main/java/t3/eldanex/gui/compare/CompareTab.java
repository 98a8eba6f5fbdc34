package t3.eldanex.gui.compare;

/**
 * Marks the tab where a data compare and sync is set up: asking for a new view of it opens a new
 * compare and sync.
 */
public interface CompareTab {
}
