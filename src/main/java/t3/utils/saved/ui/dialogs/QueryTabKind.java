package t3.utils.saved.ui.dialogs;

/**
 * The kind of query tab a saved query or history item belongs to.
 */
public enum QueryTabKind {
    SQL_TAB("SQL");

    private final String tabName;

    QueryTabKind(String tabName) {
        this.tabName = tabName;
    }

    /** The name under which usage of the tab is recorded. */
    public String getTabName() {
        return tabName;
    }
}
