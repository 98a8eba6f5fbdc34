package t3.utils.gui;

/**
 * The part of a tab that has the keyboard focus: the tab's own controls or its result tabs.
 */
public enum FocusArea {
    TOP_LEVEL_TAB,
    RESULTS_TAB
}
