package t3.eldanex.gui.support;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.sharing.ResourceType;
import app.utils.query.bookmark.core.QueryResourceSource;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.CollectionInfo;

/**
 * Opens a saved query of My Resources in an editor the user picks. The query's kind decides what
 * is offered: a find query opens in a collection tab with its filter set, a SQL query in the SQL
 * query tab, and every other kind (and a find query too) as text in a new IntelliShell tab. Each
 * editor opens on the collection selected in the connection tree (IntelliShell on its database).
 * <p>
 * open() returns the {@link QueryResourceSource} ordinal of the chosen editor, and anything else
 * (the dialog closed without a choice) for the resources tree itself, so callers can log it.
 */
public class QueryPickerDialog extends MessageDialog {

    /** Where a query opened from My Resources says it came from. */
    private static final String SOURCE = "myResources";

    private final Bookmark query;
    private final List<QueryResourceSource> editors;

    public QueryPickerDialog(Shell parentShell, Object query) {
        this(parentShell, query instanceof Bookmark ? (Bookmark) query : null);
    }

    private QueryPickerDialog(Shell parentShell, Bookmark query) {
        this(parentShell, query, editorsFor(query));
    }

    private QueryPickerDialog(Shell parentShell, Bookmark query, List<QueryResourceSource> editors) {
        super(parentShell, "Open Query", null, messageFor(query), query == null ? ERROR : QUESTION,
                labelsFor(editors), 0);
        this.query = query;
        this.editors = editors;
    }

    /** The editors a query of this kind can be opened in, in QueryResourceSource order. */
    static List<QueryResourceSource> editorsFor(Bookmark query) {
        final List<QueryResourceSource> editors = new ArrayList<>();
        if (query == null) {
            return editors;
        }
        final ResourceType kind = ResourceType.fromJsonString(query.getTypeId());
        if (kind == ResourceType.SQL_QUERY) {
            editors.add(QueryResourceSource.SQL_TAB);
            return editors;
        }
        if (kind == ResourceType.QUERY) {
            editors.add(QueryResourceSource.COLLECTION_TAB);
        }
        editors.add(QueryResourceSource.INTELLISHELL_TAB);
        return editors;
    }

    private static String messageFor(Bookmark query) {
        if (query == null) {
            return "The saved query could not be loaded.";
        }
        // A query from the history has no name: its text stands for it.
        return String.format("Open the query \"%s\" in:", query.getName() != null ? query.getName() : query.getText());
    }

    /** One button per editor, then Cancel (or only Close when there is nothing to open). */
    private static String[] labelsFor(List<QueryResourceSource> editors) {
        final List<String> labels = new ArrayList<>();
        for (QueryResourceSource editor : editors) {
            switch (editor) {
                case COLLECTION_TAB:
                    labels.add("Collection Tab");
                    break;
                case SQL_TAB:
                    labels.add("SQL Query");
                    break;
                default:
                    labels.add("IntelliShell");
                    break;
            }
        }
        labels.add(editors.isEmpty() ? IDialogConstants.CLOSE_LABEL : IDialogConstants.CANCEL_LABEL);
        return labels.toArray(new String[0]);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId < 0 || buttonId >= editors.size()) {
            setReturnCode(QueryResourceSource.MY_RESOURCES.ordinal());
            close();
            return;
        }
        final QueryResourceSource editor = editors.get(buttonId);
        setReturnCode(editor.ordinal());
        close();
        openIn(editor);
    }

    /** Opens the query in the chosen editor once the dialog is gone. */
    private void openIn(QueryResourceSource editor) {
        final AppWindow window = AppWindow.getInstance();
        final List<CollectionInfo> selected = window.getTreeWrapper().getSelectedCollections();
        if (selected.isEmpty()) {
            MessageDialogs.showInfo(AppWindow.getShell(), "Open Query",
                    "Please select a collection in the connection tree in the left-hand pane.");
            return;
        }
        final CollectionInfo collection = selected.get(0);
        if (editor == QueryResourceSource.COLLECTION_TAB) {
            final CollectionTab tab = window.openCollectionTab(collection.getConnection(),
                    collection.getDatabaseName(), collection.getName(), SOURCE);
            if (tab != null) {
                tab.setQuery(query.getText());
            }
        } else if (editor == QueryResourceSource.INTELLISHELL_TAB) {
            window.openShell(window.getDocumentTabs().getActiveHandle(), collection.getConnection(),
                    collection.getDatabaseName(), null, null, null, collection::getColor,
                    item -> ((IntelliShellTab) item.getContent()).getEditor().loadText(query.getText(), false),
                    e -> {
                    }, null, null, SOURCE);
        } else if (editor == QueryResourceSource.SQL_TAB) {
            final SqlTab tab = window.openSqlView(window.getDocumentTabs().getActiveHandle(),
                    collection.getConnection(), collection.getDatabaseName(), collection.getName(), null);
            if (tab != null) {
                tab.applyQuery(query, true);
            }
        }
    }
}
