package t3.utils.querymanager;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.query.bookmark.core.BookmarkSource;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;
import t3.utils.QueryType;
import t3.utils.analytics.UsageTracker;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.saved.ui.dialogs.BookmarkAction;
import t3.utils.saved.ui.dialogs.QueryTabKind;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * History sub tab of the manager dialog: the queries recently run in the editor, newest first,
 * filtered by a search text. An entry can be loaded, handed over as the default query, saved as a
 * bookmark, or removed; the whole history can be cleared.
 */
public class HistoryTab implements SaveableSubTab
{
    private final HistoryBookmarkManagerDialog dialog;
    private final QueryTabKind tabType;
    private final RecentItemStore store;
    private final BiConsumer loadAction;
    private final BiConsumer defaultAction;
    private final BiConsumer saveAction;
    private final BookmarkTab bookmarkTab;
    private final Optional selectedFolder;

    private Composite container;
    private HistoryBookmarkToolBar toolbar;
    private Text filterText;
    private ManagerTable table;

    /**
     * @param loadAction    receives the entry to load and true
     * @param defaultAction receives the entry to use as default and true; may be null
     * @param saveAction    receives the save action and the entry to save as a bookmark
     * @param selectedFolder the folder new bookmarks go to, when one is selected
     */
    public HistoryTab(HistoryBookmarkManagerDialog dialog
            , QueryTabKind tabType
            , RecentItemStore store
            , BiConsumer loadAction
            , BiConsumer defaultAction
            , BiConsumer saveAction
            , BookmarkTab bookmarkTab
            , Optional selectedFolder)
    {
        this.dialog = dialog;
        this.tabType = tabType;
        this.store = store;
        this.loadAction = loadAction;
        this.defaultAction = defaultAction;
        this.saveAction = saveAction;
        this.bookmarkTab = bookmarkTab;
        this.selectedFolder = selectedFolder == null ? Optional.empty() : selectedFolder;
    }

    @Override
    public QueryType getQueryType()
    {
        return tabType.getQueryType();
    }

    @Override
    public Composite createControl(Composite parent)
    {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.singleColumn().build());

        final Composite buttonRow = new Composite(container, SWT.NONE);
        buttonRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        buttonRow.setLayout(LayoutBuilder.singleColumn().margins(8, 5).build());
        createToolbar(buttonRow);

        WidgetUtils.createSeparator(container);

        final Composite tableComposite = new Composite(container, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tableComposite.setLayout(LayoutBuilder.singleColumn().extendedMargins(8, 8, 8, 8).spacing(0, 8).build());

        filterText = new Text(tableComposite, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        filterText.setMessage(String.format("Search %s history", getQueryType().getDisplayName()));
        filterText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        filterText.addModifyListener(e -> refreshTable());

        table = new ManagerTable(this, tableComposite);
        table.getViewer().addSelectionChangedListener(e -> onSelectionChanged());
        table.getTable().addMouseListener(new TableDoubleClickAdapter(this));
        table.getTable().addListener(SWT.MenuDetect,
            e -> new ContextMenuBuilder(tabType, this, table.getTable()).createMenu(getSelectedItems()));

        return container;
    }

    @Override
    public void createToolbar(Composite parent)
    {
        // On the history tab the toolbar's items are: save as bookmark, remove selected, clear
        // history; it has no query manager item.
        toolbar = new HistoryBookmarkToolBar(parent, ManagerTab.HISTORY, tabType
            , (Consumer) v -> saveAs(BookmarkSource.QUERIES_EDIT_BUTTON)
            , (Consumer) v -> removeSelected()
            , (Consumer) v -> clearAll()
            , null);
    }

    /** The selected entries; empty until the table exists. */
    public List getSelectedItems()
    {
        return table == null ? Collections.emptyList() : table.getSelectedItems();
    }

    /** Reads the history again, applies the search text and shows the result. */
    public void refreshTable()
    {
        if (table == null || WidgetUtils.isNullOrDisposed(table.getTable()))
        {
            return;
        }
        final String filter = WidgetUtils.isNullOrDisposed(filterText) ? "" : filterText.getText();
        table.setItems(store.search(filter, false));
        onSelectionChanged();
    }

    /** A double click loads the entry, like the Load button. */
    public void handleSelection()
    {
        load(QueryEntryPoint.QUERY_HISTORY_DOUBLE_CLICK);
    }

    public void loadSelected()
    {
        load(QueryEntryPoint.QUERY_HISTORY_LOAD_BUTTON);
    }

    private void load(QueryEntryPoint entryPoint)
    {
        final List selected = getSelectedItems();
        if (isNothingSelected(container, selected))
        {
            return;
        }
        // Only the first selected entry is loaded; the dialog closes first.
        final Object query = selected.get(0);
        dialog.closeWindow();
        UsageTracker.INSTANCE.logBookmarkApplied(tabType, entryPoint);
        WidgetUtils.asyncExec(() -> loadAction.accept(query, true));
    }

    @Override
    public void onLoad()
    {
        loadSelected();
    }

    @Override
    public void setDefault()
    {
        if (defaultAction == null)
        {
            Logger.debug("No default action for the history of " + tabType);
            return;
        }
        final List selected = getSelectedItems();
        if (isNothingSelected(container, selected))
        {
            return;
        }
        final Object query = selected.get(0);
        dialog.closeWindow();
        WidgetUtils.asyncExec(() -> defaultAction.accept(query, true));
    }

    /**
     * Hands the selected entry to the editor's save action, placed in the selected folder if there
     * is one, then shows the bookmark tab's entries again.
     */
    @Override
    public void saveAs(Object source)
    {
        if (saveAction == null)
        {
            return;
        }
        final List selected = getSelectedItems();
        if (isNothingSelected(container, selected))
        {
            return;
        }
        final Bookmark query = (Bookmark) selected.get(0);
        selectedFolder.ifPresent(folder -> query.setParentUuid(((Bookmark) folder).getUuid()));
        UsageTracker.INSTANCE.logBookmarkAdded(tabType, source, () -> {
            saveAction.accept(BookmarkAction.QUERY_SAVE_AS_BUTTON, query);
            return true;
        });
        if (bookmarkTab != null)
        {
            bookmarkTab.refreshLayout();
        }
    }

    @Override
    public void removeSelected()
    {
        final List selected = getSelectedItems();
        if (selected.isEmpty())
        {
            Logger.debug("No item selected");
            return;
        }
        if (confirmRemoval(container, selected.size()))
        {
            store.removeItems(selected);
            refreshTable();
        }
    }

    @Override
    public void clearAll()
    {
        if (MessageDialogs.confirm(container.getShell(), "Clear history",
            String.format("Do you want to remove all %s from the history?", getQueryType().getPluralName())))
        {
            store.clear();
            refreshTable();
        }
    }

    /** Save needs one entry and an editor that saves; remove needs a selection; clear needs entries. */
    @Override
    public void onSelectionChanged()
    {
        if (toolbar == null)
        {
            return;
        }
        final int selected = getSelectedItems().size();
        toolbar.setSaveEnabled(selected == 1 && saveAction != null);
        toolbar.setSetDefaultEnabled(selected > 0);
        toolbar.setClearEnabled(!store.getItems().isEmpty());
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        if (visible)
        {
            refreshTable();
        }
    }

    @Override
    public void refreshLayout()
    {
        refreshTable();
    }

    @Override
    public void refreshTree()
    {
        refreshTable();
    }

    @Override
    public void dispose()
    {
        if (!WidgetUtils.isNullOrDisposed(container))
        {
            container.dispose();
        }
    }
}
