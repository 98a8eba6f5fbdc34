package t3.eldanex.gui.editing;

import org.eclipse.swt.custom.CTabFolder;

import app.eldanex.gui.AbstractBreadcrumbHeader;
import app.utils.connman.Connection2;
import dbtool.utils.export.ExportScope;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.sqltab.SqlItem;
import t3.utils.layout.TabState;
import t3.utils.saved.ui.dialogs.BookmarkAction;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * A tab with a query editor over its results: loading and saving the query (as a bookmark or on
 * close), exporting the results, moving the focus between its parts, and following renames and
 * changes in the connection tree.
 */
public interface QueryEditorTab {

    AbstractBreadcrumbHeader getQueryPanel();

    CTabFolder getVisibleResults();

    EditorController getEditorController();

    TabState getState();

    void setTabLabel(String label);

    void loadQuery();

    boolean saveQuery();

    boolean saveQueryAs();

    boolean saveWithPrompt(BookmarkAction action);

    void saveOnClose(SqlItem savedQuery, boolean save);

    boolean matchesQuery(Bookmark bookmark);

    void exportResults();

    void export(ExportScope scope);

    void openDataSource();

    void resetFocus();

    boolean focusNext();

    boolean focusPrevious();

    void onChanged(Connection2 connection, String databaseName, String collectionName);

    void onRenamed(Connection2 connection, DatabaseNode database, ChangeEvent event, String newName);
}
