/*
 * Builds the bookmark sub-tab of the manager dialog: a toolbar row, a search area and a
 * ResultPanel of stored entries, and acts on whichever entry is selected. Loading, setting a
 * default and editing all take the first selected item as a DatabaseNode and call loadContents on
 * it. The loaded contents then go to the load consumer, to the apply consumer, or into an edit
 * dialog. Load and set-default close the dialog before the contents arrive. createControl must run
 * first, because the action methods read container, table and toolbar, which it assigns.
 */
package t3.utils.querymanager;

import t3.utils.saved.ui.dialogs.QueryTabKind;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.results.ResultPanel;
import t3.eldanex.gui.results.ViewInfo;
import t3.eldanex.gui.sql.SqlTabTreeNodeProvider;
import app.sharing.Resource;
import app.ui.providers.StoredItem;
import app.explorer.nodes.DatabaseNode;
import app.explorer.nodes.ResourceNode;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.QueryType;
import t3.utils.gui.ResultAdapter;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.query.bookmark.core.BookmarkResult;
import app.utils.query.bookmark.core.BookmarkSource;
import app.utils.query.bookmark.core.dialogs.BookmarkEditDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.analytics.UsageTracker;

public class BookmarkTab implements BookmarkSubTab
{
    private final HistoryBookmarkManagerDialog dialog;
    /**
     * Wrapped load consumer. It receives the loaded contents and the flag true, and each call is
     * handed to WidgetUtils.asyncExec instead of running inline.
     */
    private final BiConsumer loadAction;
    private final BiConsumer applyAction;
    private Composite container;
    private HistoryBookmarkToolBar toolbar;
    private final QueryTabKind tabType;
    private final QueryType queryType;
    private Composite buttonRow;
    /**
     * Stays null until createControl runs; getSelectedItems, refreshLayout and onCloseClicked
     * check for this.
     */
    public ResultPanel table;
    private final ResourceRegistry registry;

    public BookmarkTab(HistoryBookmarkManagerDialog dialog
            , QueryTabKind tabType
            , ResourceRegistry registry
            , BiConsumer loadConsumer
            , BiConsumer applyConsumer)
    {
        this.dialog = dialog;
        this.tabType = tabType;
        this.registry = registry;
        // The caller's consumers are wrapped here, so the thread that completes a loadContents
        // future never invokes them directly; both fields are therefore never null once
        // constructed.
        this.loadAction = (BiConsumer) (q, b) -> WidgetUtils.asyncExec(() -> loadConsumer.accept(q, b));
        this.applyAction = (BiConsumer) (q, b) -> WidgetUtils.asyncExec(() -> applyConsumer.accept(q, b));
        this.queryType = tabType.getQueryType();
    }

    @Override
    public QueryType getQueryType()
    {
        return queryType;
    }

    @Override
    public Composite createControl(Composite parent)
    {
        // - main container
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.singleColumn().build());

        // -- button row
        buttonRow = new Composite(container, SWT.NONE);
        buttonRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        buttonRow.setLayout(LayoutBuilder.singleColumn().margins(8, 5).build());
        createToolbar(buttonRow);

        // -- separator
        WidgetUtils.createSeparator(container);

        // -- search composite
        Composite searchComposite = new Composite(container, SWT.NONE);
        searchComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // With team sharing enabled the search area gets two columns, otherwise one.
        searchComposite.setLayout(LayoutBuilder.create()
            .numColumns(FeatureFlags.TEAM_SHARING.isEnabled() ? 2 : 1).margins(8, 8).spacing(-1, 0).build());

        // - query history/bookmarks composite
        Composite tableComposite = new Composite(container, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tableComposite.setLayout(LayoutBuilder.singleColumn().extendedMargins(8, 8, 0, 8).spacing(0, 8).build());

        // - create sub panel
        createTable(searchComposite, tableComposite);

        // The layout refresh is queued instead of being called directly; when it runs, it does
        // nothing if table or its adapter is missing or disposed.
        WidgetUtils.asyncExec(this::refreshLayout);
        return container;
    }

    private void createTable(Composite searchComposite, Composite tableComposite)
    {
        // The first callback is ignored. ViewInfo updates drive toolbar enablement, the third
        // callback goes to onApply and the fourth to setDefault.
        table = new ResultPanel(tabType, tableComposite, searchComposite
                , (Consumer) p -> { }
                , (Consumer<ViewInfo>) this::updateToolbar
                , (Consumer) this::onApply
                , (Consumer) v -> setDefault()
                );
    }

    /**
     * The argument only serves to reject folders; the entry that is applied always comes from the
     * current table selection.
     */
    public void onApply(Object o)
    {
        if (loadAction == null)
        {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        // A RecentFolder cannot be applied, so an error naming the query type is shown and nothing
        // loads.
        if (o instanceof RecentFolder)
        {
            MessageDialogs.showError(container.getShell(), "Failed Operation", String.format("Please make sure you have selected a %s.", queryType));
            return;
        }

        final List selectedItem = getSelectedItems();
        if (isNothingSelected(container, selectedItem))
        {
            return;
        }

        // The dialog is closed before loading starts, so loadAction receives the contents after
        // the window is gone.
        dialog.closeWindow();
        ((DatabaseNode) selectedItem.get(0)).loadContents().thenAccept(q ->
        {
            // Logged with the double-click entry point, unlike onLoad, which logs the load button.
            UsageTracker.INSTANCE.logBookmarkApplied(tabType, QueryEntryPoint.QUERY_HISTORY_DOUBLE_CLICK);
            loadAction.accept(q, true);
        });
    }

    private void updateToolbar(ViewInfo u)
    {
        // Example: hasSelection true, readOnly false, folderSelected true gives save and
        // set-default both disabled. Clear depends only on hasEntries, readOnly and locked.
        var isSaveOrSetDefaultEnabled = (u.hasSelection && !u.readOnly);
        toolbar.setSaveEnabled(isSaveOrSetDefaultEnabled && !u.folderSelected);
        toolbar.setSetDefaultEnabled(isSaveOrSetDefaultEnabled && !u.folderSelected);
        toolbar.setClearEnabled(u.hasEntries && !u.readOnly && !u.locked);
    }

    @Override
    public void createToolbar(Composite container)
    {
        // The four consumers ignore their argument; each only triggers the matching action on the
        // current selection.
        toolbar = new HistoryBookmarkToolBar(container, ManagerTab.BOOKMARK, tabType
                , (Consumer) v -> onEditClicked()
                , (Consumer) v -> onSetDefaultClickedAction()
                , (Consumer) v -> onRemoveClicked()
                , (Consumer) v -> onCloseClicked());
    }

    private void onRemoveClicked()
    {
        removeSelected();
    }

    private void onEditClicked()
    {
        // Usage is logged only after the edit future completes, together with the BookmarkResult
        // it produced.
        editSelected().thenAccept(iyf -> UsageTracker.INSTANCE
            .logBookmarkEdited(tabType, BookmarkSource.QUERIES_EDIT_BUTTON, iyf));
    }

    public void onSetDefaultClickedAction()
    {
        setDefault();
    }

    private void onCloseClicked()
    {
        if (table != null)
        {
            table.closePanel();
        }

        // Reopens the query manager, then closes this dialog.
        AppWindow.getInstance().openQueryManager();
        dialog.closeWindow();
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
    }

    @Override
    public void refreshLayout()
    {
        if (table != null)
        {
            ResultAdapter grid = table.getAdapter();
            if (!WidgetUtils.isNullOrDisposed(grid))
            {
                grid.refreshLayout();
            }
        }
    }

    public List getSelectedItems()
    {
        if (table != null)
        {
            return table.getSelectedItems();
        }
        // Without a table the list is empty, so callers see no selection instead of a null.
        return Collections.emptyList();
    }

    @Override
    public void onLoad()
    {
        List selectedItem = getSelectedItems();
        if (isNothingSelected(container, selectedItem)) return;
        // Containers are rejected before the dialog closes, so the user can still pick a valid
        // entry.
        if (isLoadBlocked(container, (DatabaseNode) selectedItem.get(0))) return;
        dialog.closeWindow();
        ((DatabaseNode) selectedItem.get(0)).loadContents().thenAccept(q ->
        {
            UsageTracker.INSTANCE.logBookmarkApplied(tabType, QueryEntryPoint.QUERY_HISTORY_LOAD_BUTTON);
            loadAction.accept(q, true);
        });
    }

    @Override
    public void setDefault()
    {
        if (applyAction == null)
        {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        final List selectedItem = getSelectedItems();
        if (isNothingSelected(container, selectedItem))
        {
            return;
        }

        // Same flow as onLoad, but the contents go to applyAction and no usage event is logged.
        dialog.closeWindow();
        ((DatabaseNode) selectedItem.get(0)).loadContents().thenAccept(q -> applyAction.accept(q, true));
    }

    @Override
    public void removeSelected()
    {
        List<ResourceNode> selectedItem = getSelectedItems();
        // An empty selection here is only logged; no message dialog appears.
        if (selectedItem == null || selectedItem.isEmpty())
        {
            Logger.debug("No item selected");
            return;
        }

        // The user confirms first; the count of selected rows is passed for the prompt.
        if (confirmRemoval(container, selectedItem.size()))
        {
            // Only selected nodes whose resource is a Resource are passed to
            // ResourceRegistry.saveAll, on a background thread. The rows are removed from the
            // table at once, without waiting for that call.
            CompletableFuture.runAsync(() -> ResourceRegistry.saveAll(selectedItem.stream()
                .map(ResourceNode::getResource)
                .filter(Resource.class::isInstance)
                .map(Resource.class::cast)
                .toList()));

            table.removeSelectedItems();
        }
    }

    @Override
    public void clearAll()
    {
    }

    @Override
    public void onSelectionChanged()
    {
    }

    /**
     * @return true if loading is blocked, otherwise false
     */
    private boolean isLoadBlocked(Composite container, DatabaseNode iyf)
    {
        // Container nodes cannot be loaded, so an error is shown and true stops the caller.
        if (iyf.isContainer())
        {
            MessageDialogs.showError(container.getShell(), "Failed Operation", String.format("Please make sure you have selected a valid %s to load.", getQueryType()));
            return true;
        }
        return false;
    }

    /**
     * Opens the edit dialog for the selected bookmark.
     *
     * @return a future with the outcome of the edit
     */
    CompletableFuture editSelected()
    {
        // Early exits return already-completed futures: no selection gives
        // BOOKMARK_SELECTION_FAILURE, and both a missing resource and an unlicensed SQL item give
        // BOOKMARK_NOT_SAVED.
        List selectedItem = getSelectedItems();
        if (isNothingSelected(container, selectedItem))
        {
            return CompletableFuture.completedFuture(BookmarkResult.BOOKMARK_SELECTION_FAILURE);
        }

        DatabaseNode iyf = (DatabaseNode) selectedItem.get(0);
        StoredItem resource = iyf.getResource();

        if (resource == null)
        {
            // Abort when bookmark cannot be found
            return CompletableFuture.completedFuture(BookmarkResult.BOOKMARK_NOT_SAVED);
        }

        // The license check applies only when the resource's specific type equals the SQL tab item
        // type; other types skip it.
        if (SqlTabTreeNodeProvider.getItemType().equals(resource.getMetadata().getSpecificType()) &&
            !LicenseChecker.isLicensed(container.getShell(), LicenseFeature.SQL_QUERY)) return CompletableFuture.completedFuture(BookmarkResult.BOOKMARK_NOT_SAVED);

        // Log that the edit dialog is opened.
        UsageTracker.INSTANCE.logEditBookmarkOpened(tabType, BookmarkSource.QUERIES_EDIT_BUTTON);

        return iyf.loadContents().thenApply(q ->
        {
            // The dialog must be built and opened inside the syncExec lambda, so these holders
            // carry the dialog and its return code back out.
            AtomicReference<BookmarkEditDialog> editDialog = new AtomicReference<>();
            AtomicInteger result = new AtomicInteger();
            WidgetUtils.syncExec(container, () ->
            {
                editDialog.set(new BookmarkEditDialog(container.getShell(), q));
                result.set(editDialog.get().open());
            });

            // Example: a return code of 0 with nothing deleted reselects the resource by id and
            // returns the dialog's own result. A return code of 1 falls through to
            // BOOKMARK_NOT_SAVED, or to BOOKMARK_DELETED if the entry was deleted.
            if (result.get() != 1 && !editDialog.get().wasDeleted())
            {
                table.selectItem(resource.getId());
                return editDialog.get().getResult();
            }

            // In tree mode the root node's expansion is restored, keyed by the root id as a
            // string.
            if(table.isTreeMode())
                table.getTree().restoreExpanded(Collections.singletonList(String.valueOf(ResourceRegistry.getRoot())));

            return editDialog.get().wasDeleted()
                ? BookmarkResult.BOOKMARK_DELETED
                : BookmarkResult.BOOKMARK_NOT_SAVED;
        });
    }

    @Override
    public void dispose()
    {
    }
}
