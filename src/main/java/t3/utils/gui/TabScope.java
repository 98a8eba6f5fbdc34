package t3.utils.gui;

/**
 * Where an action of a tab applies: to the tab itself or to its result tabs (compare
 * {@link FocusArea}).
 */
public enum TabScope {
    TOP_LEVEL_TAB,
    RESULTS_TAB
}
