package t3.utils.gui;

/**
 * Where a tab sits: among the window's tabs or among the result tabs inside a tab.
 */
public enum TabLocation {
    TOP_LEVEL_TAB,
    RESULTS_TAB
}
