/*
 * Maps each ViewMode constant's ordinal to a fixed case number: 1 for table, 2 for JSON and 3 for
 * tree.
 */
package app.utils.docsview;

import t3.utils.ad.enums.ViewMode;

// Case numbers used when switching over ViewMode
class ViewTypeSwitchMap {
    static final int[] VIEW_MODE_CASES = new int[ViewMode.values().length];

    static {
        // NoSuchFieldError is caught so the class still loads if a constant is missing at runtime;
        // unlisted constants keep 0.
        try {
            VIEW_MODE_CASES[ViewMode.TABLE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VIEW_MODE_CASES[ViewMode.JSON_VIEW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VIEW_MODE_CASES[ViewMode.TREE_VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
