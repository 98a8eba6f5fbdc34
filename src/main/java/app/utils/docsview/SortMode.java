/*
 * Key order choices for documents. getGlobal reads the application setting and returns only
 * Alphabetical or Natural, never Custom.
 */
package app.utils.docsview;

import t3.utils.properties.AppSettings;

public enum SortMode {

    Alphabetical,
    Natural,
    Custom;

    public static SortMode getGlobal() {
        return AppSettings.getInstance().isAlphabeticalKeyOrder() ? Alphabetical : Natural;
    }
}
