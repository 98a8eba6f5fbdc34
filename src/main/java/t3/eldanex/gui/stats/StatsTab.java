package t3.eldanex.gui.stats;

/**
 * Marks the tabs that show statistics documents: the window opens no home page over them when a
 * new view of the active tab is asked for.
 */
public interface StatsTab {
}
