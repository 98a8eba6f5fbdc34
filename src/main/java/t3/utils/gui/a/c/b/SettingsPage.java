package t3.utils.gui.a.c.b;

/**
 * Pages of the preferences dialog about how documents are shown, opened from a documents view.
 */
public enum SettingsPage {
    COLORS("Colors"),
    TREE_VIEW("Tree View"),
    TABLE_VIEW("Table View"),
    JSON_VIEW_EDITORS("JSON View & Editors");

    private final String title;

    SettingsPage(String title) {
        this.title = title;
    }

    /** The page's title in the preferences dialog. */
    public String getTitle() {
        return title;
    }
}
