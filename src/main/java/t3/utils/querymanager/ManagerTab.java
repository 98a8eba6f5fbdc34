/*
 * Names the dialog's two tabs. Each title pattern is filled with the query type's label, so the
 * label Query gives "Query history".
 */
package t3.utils.querymanager;

import t3.utils.saved.ui.dialogs.QueryTabKind;
public enum ManagerTab {
    HISTORY("%s history"),
    BOOKMARK("%s browser");
    
    private final String tabTitle;

    ManagerTab(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabTitle(QueryTabKind query) {
        return String.format(tabTitle, query.getQueryType().getLabel());
    }
}
