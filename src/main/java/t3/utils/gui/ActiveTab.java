package t3.utils.gui;

/**
 * Which tab a view belongs to: the window's tab or one of the result tabs inside it.
 */
public enum ActiveTab {
    TOP_LEVEL_TAB,
    RESULTS_TAB
}
