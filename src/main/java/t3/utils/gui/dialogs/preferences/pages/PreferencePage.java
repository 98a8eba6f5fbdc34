package t3.utils.gui.dialogs.preferences.pages;

/**
 * Pages of the preferences dialog that other parts of the program open directly.
 */
public enum PreferencePage {
    COLLECTION_HISTORY("Collection History"),
    QUERY("Query");

    private final String title;

    PreferencePage(String title) {
        this.title = title;
    }

    /** The page's title in the preferences dialog. */
    public String getTitle() {
        return title;
    }
}
