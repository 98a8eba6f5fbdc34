package t3.utils.saved.ui.dialogs;

import t3.utils.QueryType;

/**
 * The kind of query tab a saved query or history item belongs to.
 */
public enum QueryTabKind {
    COLLECTION_TAB("Collection", QueryType.FIND_QUERY, "Query Manager"),
    AGGREGATION_TAB("Aggregation", QueryType.AGGREGATION_QUERY, "Aggregation Query Manager"),
    INTELLISHELL_TAB("IntelliShell", QueryType.SCRIPT, "Script Manager"),
    SQL_TAB("SQL", QueryType.SQL_QUERY, "SQL Query Manager");

    private final String tabName;
    private final QueryType queryType;
    private final String managerTabTitle;

    QueryTabKind(String tabName, QueryType queryType, String managerTabTitle) {
        this.tabName = tabName;
        this.queryType = queryType;
        this.managerTabTitle = managerTabTitle;
    }

    /** The name under which usage of the tab is recorded. */
    public String getTabName() {
        return tabName;
    }

    /** The kind of query the tab saves and runs; gives the words the query manager uses for it. */
    public QueryType getQueryType() {
        return queryType;
    }

    /** Title of the history and bookmark manager dialog opened from this tab. */
    public String getManagerTabTitle() {
        return managerTabTitle;
    }
}
