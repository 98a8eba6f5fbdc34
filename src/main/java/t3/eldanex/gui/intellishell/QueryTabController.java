package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.StageNode;
import t3.utils.errors.QueryParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.parse.StatementInfo;

/**
 * The query code view of an IntelliShell tab: the find statement at the editor's caret as code of
 * the language picked (shell, Java, Python...), shown in the tab's output area in place of the
 * results until the next script runs.
 */
class QueryTabController {

    /** The output area the view is shown in. */
    final IntelliShellOutputPanel tabHost;
    final QueryCodeWidget widget;
    private final IntelliShellTab tab;

    QueryTabController(IntelliShellTab tab, IntelliShellOutputPanel tabHost) {
        this.tab = tab;
        this.tabHost = tabHost;
        this.widget = new QueryCodeWidget(tabHost, 0, StageNode.INTELLI_SHELL);
        widget.setEditorLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /** Reads the statement at the caret again; a statement that is no find keeps the code shown before. */
    void refresh() {
        StatementInfo statement = tab.getEditor().findStatementAtCaret(false);
        try {
            FindQuery query = statement == null ? null : tab.findQueryFor(statement);
            if (query != null) {
                // A statement on db (not on a sibling database) runs in the shell's database.
                if ("db".equals(query.getDatabaseName())) {
                    FindQuery inShell = FindQuery.create(tab.getCurrentDatabase(), query.getCollectionName());
                    inShell.setFilter(query.getFilter());
                    inShell.setProjection(query.getProjection());
                    inShell.setSort(query.getSort());
                    inShell.setSkip(query.getSkip());
                    inShell.setLimit(query.getLimit());
                    query = inShell;
                }
                query.setConnection(tab.getConnection());
                widget.setQuery(query);
            }
        } catch (QueryParseException e) {
            Logger.info("The statement at the caret is no readable find: " + e.getMessage());
        }
    }
}
