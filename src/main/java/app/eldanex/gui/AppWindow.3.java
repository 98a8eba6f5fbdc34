package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import t3.eldanex.gui.aggregation.editor.AggregationTab;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.intellishell.editor.tabs.IntelliShellTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.tabs.TabFactory;
import eldanex.mongodb.app.ConnectionController;
import t3.jobs.model.ImportType;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection2;
import app.utils.connman.ViewDefinition;
import t3.utils.descriptors.TabKey;
import t3.utils.descriptors.ViewInfo;
import t3.utils.export.model.ImportResult;
import t3.utils.export.model.ImportWizardModel;
import t3.utils.export.wizard.dialogs.imports.ImportWizardDialog;
import t3.utils.export.wizard.tasks.TaskPanel;
import t3.utils.gui.dialogs.LicenseDialog;
import t3.utils.layout.TabLayoutData;
import t3.utils.platform.Platform;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.properties.AppSettings;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.widgets.tabs.CollectionContent;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * Main application window.
 * Manages connections, tabs, and delegates to specialized components.
 */
public final class AppWindow implements TabLayoutData {
    /** Main SWT shell. */
    static Shell mainShell;
    /** Editor toolbar. */
    private MainMenuBuilder editorPanel;
    /** Connection handler. */
    private ConnectionController cman;
    private SessionContext activeContext;
    NavigatorHost navigator2;
    /** Busy flag. */
    private boolean busy;

    /**
     * Opens the import wizard for the given handle's shell. Result 0 starts the chosen import, 1
     * does nothing, and any other value runs the dialog's follow-up action on the handle's
     * connection tab.
     */
    void runExport(ClientHandle handle) {
        DatabaseMenu menu = navigator2.getDatabaseMenu();
        ImportWizardModel model = new ImportWizardModel();
        ImportWizardDialog dialog = new ImportWizardDialog(handle.getShell(), model,
                Set.of(ImportType.JSON_IMPORT, ImportType.CSV_IMPORT, ImportType.SQL_IMPORT,
                ImportType.BSON_ARCHIVE_IMPORT, ImportType.BSON_FOLDER_IMPORT, ImportType.COLLECTION_IMPORT));
        // The menu state is read before the dialog opens and compared after it closes.
        boolean wasEnabled = menu.isEnabled();
        int open = dialog.open();
        if (open == 0) {
            ImportResult result = model.getResult();
            // If the database menu was enabled before the dialog and disabled after it, the import
            // is started against the menu's target. Otherwise it is started with the handle alone.
            if (!menu.isEnabled() && wasEnabled) {
                startImport(result.getTaskType(), menu.getTarget(), handle);
            } else {
                startImport(result.getTaskType(), handle);
            }
        } else if (open != 1) {
            dialog.getFollowUp().execute(handle.getConnectionTab());
        }
    }

    /**
     * Cycling between tabs is allowed only when navigation is enabled and the main window holds
     * more than one tab. A shell with no editor is left untouched.
     */
    private void updateTabNavigation(Shell shell, boolean enabled) {
        MainMenuBuilder builder = findEditor(shell);
        if (builder == null) {
            return;
        }
        // With a single tab, navigation can stay enabled while cycling is off.
        boolean cycling = enabled && hasMultipleTabs();
        builder.getTabNavigator().setEnabled(enabled, cycling);
    }

    /** Whether the main window currently holds more than one tab. */
    private boolean hasMultipleTabs() {
        // This always inspects the main shell, whichever shell was passed to updateTabNavigation,
        // so the cycling decision reflects only the main window's tab count.
        ConnectionTab tab = ConnectionTab.findByShell(mainShell);
        if (tab == null) {
            return false;
        }
        ClientHandle handle = tab.getHandle();
        // A disposed handle counts as no tabs, so cycling is turned off instead of querying a dead
        // widget.
        if (WidgetUtils.isDisposed(handle)) {
            return false;
        }
        return handle.getItemCount() > 1;
    }

    /**
     * Re-enables the application-wide actions that do not depend on the selected tab.
     * Tab-selection handlers call this only for the main shell.
     */
    public void enableGlobalActions() {
        getEditorPanel().setConnectEnabled(true);
        getEditorPanel().setImportEnabled(true);
        getEditorPanel().setExportEnabled(true);
        getEditorPanel().setTasksEnabled(true);
        getEditorPanel().setShellEnabled(true);
        getEditorPanel().setHelpEnabled(true);
    }

    MainMenuBuilder getEditorPanel() {
        return editorPanel;
    }

    void openLicenseDialog(Shell shell) {
        new LicenseDialog(shell, LicenseChecker.getInstance().getLicense()).open();
    }

    public boolean isMainShell(Shell shell) {
        return shell == mainShell;
    }

    /**
     * Each on...TabSelected handler below replaces the toolbar state with the actions valid for
     * that tab kind, re-enables global actions on the main shell, and refreshes tab navigation.
     * Handlers that call findEditor(shell).apply directly assume the shell has an editor. Only
     * some handlers check for null.
     */
    public void onCollectionTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withQuery().withSql().withRefresh().withImport().withAggregate()
                .withWindowMenu(!Platform.isMac()).withMapReduce().withExport().withSchema());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onViewTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withQuery().withSql().withRefresh().withAggregate()
                .withWindowMenu(!Platform.isMac()).withMapReduce().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onTaskTabSelected(Shell shell, TaskPanel panel) {
        // The toolbar update is posted to the UI thread through the panel, so it may run after
        // this method returns. It reads isRunning at that moment, so Stop is shown only while the
        // task is still running.
        WidgetUtils.runOnUiThread(panel, (Runnable) () -> {
            MainMenuBuilder builder = findEditor(shell);
            ToolbarState state = new ToolbarState().withRefresh().withRun();
            if (builder == null) {
                return;
            }
            builder.apply(panel.isRunning() ? state.withStop() : state);
            if (isMainShell(shell)) {
                enableGlobalActions();
            }
            updateTabNavigation(shell, true);
        });
    }

    public void onSqlTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withRun());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onDocumentTabSelected(Shell shell, boolean exportable, boolean editable) {
        MainMenuBuilder builder = findEditor(shell);
        if (builder == null) {
            return;
        }
        ToolbarState state = new ToolbarState().withRefresh().withSchema().withIndexes()
                .withWindowMenu(!Platform.isMac());
        if (exportable) {
            state = state.withExport();
        }
        if (editable) {
            state = state.withEdit();
        }
        builder.apply(state);
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    private void onStoppableTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withStop());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    /**
     * Here the builder is checked for null only around apply. Global actions and tab navigation
     * are still updated when the shell has no editor.
     */
    public void onIndexTabSelected(Shell shell, boolean editable) {
        MainMenuBuilder builder = findEditor(shell);
        ToolbarState state = new ToolbarState().withRefresh().withIndexes().withAggregate()
                .withWindowMenu(!Platform.isMac()).withCompare();
        if (editable) {
            state.withEdit();
            state.withExport();
        }
        if (null != builder) {
            builder.apply(state);
        }
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onUsersTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withUsers().withIndexes().withExport().withEdit().withSchema());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onSchemaTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onMapReduceTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withRun());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onServerTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onDatabaseTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onImportTabSelected(Shell shell, boolean editable) {
        MainMenuBuilder builder = findEditor(shell);
        ToolbarState state = new ToolbarState().withImport().withIndexes();
        if (editable) {
            state.withEdit();
        }
        builder.apply(state);
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onMonitoringTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withMonitoring());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    /**
     * The welcome tab only updates navigation. The toolbar keeps whatever state it had before.
     */
    private void onWelcomeTabSelected(Shell shell) {
        updateTabNavigation(shell, true);
    }

    private void onExportTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    private void onScriptTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withExport().withRun());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onCompareTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onDataMaskingTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onRolesTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onReschemaTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onEmptyTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onResultTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withExport());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    private void onShellTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withRun());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    private void onAggregationTabSelected(Shell shell) {
        findEditor(shell).apply(new ToolbarState().withRefresh().withRun());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        updateTabNavigation(shell, true);
    }

    /**
     * apply is called before the null check below, so this handler assumes the shell has an
     * editor. Only cycling is updated here, and the navigator's enabled state is left as it was.
     */
    private void onHistoryTabSelected(Shell shell) {
        MainMenuBuilder builder = findEditor(shell);
        builder.apply(new ToolbarState());
        if (isMainShell(shell)) {
            enableGlobalActions();
        }
        if (builder == null) {
            return;
        }
        boolean cycling = hasMultipleTabs();
        builder.getTabNavigator().setCyclingEnabled(cycling);
    }

    private void onIntelliShellTabSelected(Shell shell, IntelliShellTab tab) {
        // Save is offered only when the shell tab is backed by a file. getFile is read when the
        // posted runnable executes, not when the tab is selected.
        WidgetUtils.runOnUiThread(tab, (Runnable) () -> {
            MainMenuBuilder builder = findEditor(shell);
            ToolbarState state = new ToolbarState().withRefresh().withRun();
            if (builder == null) {
                return;
            }
            builder.apply(tab.getFile() != null ? state.withSave() : state);
            if (isMainShell(shell)) {
                enableGlobalActions();
            }
            updateTabNavigation(shell, true);
        });
    }

    /**
     * Navigation is updated before the editor lookup, so it changes even when the shell has no
     * editor. In that case the toolbar is not cleared.
     */
    private void onTasksTabSelected(Shell shell) {
        updateTabNavigation(shell, true);
        MainMenuBuilder builder = findEditor(shell);
        if (builder == null) {
            return;
        }
        builder.apply(new ToolbarState());
    }

    private void onLogTabSelected(Shell shell) {
        updateTabNavigation(shell, true);
        MainMenuBuilder builder = findEditor(shell);
        if (builder == null) {
            return;
        }
        builder.apply(new ToolbarState());
    }

    /**
     * While the database menu is enabled this returns null, so callers fall back to the menu's own
     * action instead of using the active collection tab.
     */
    private CollectionContent getCollectionContent(ConnectionTab tab) {
        return navigator2.getDatabaseMenu().isEnabled() ? null
                : (CollectionContent) findActiveContent(tab, CollectionContent.class);
    }

    public void openAggregationEditor(String source) {
        openAggregationEditor(activeContext.getHandle(), source);
    }

    /**
     * Uses the active collection tab's connection, database and collection when all three are
     * present and the window is not busy. Otherwise the database menu handles the request. Editors
     * opened this way pass fromSelection=true.
     */
    void openAggregationEditor(ClientHandle handle, String source) {
        ConnectionTab tab = handle.getConnectionTab();
        if (isUnavailable(tab)) {
            return;
        }
        CollectionContent content = getCollectionContent(tab);
        Connection2 connection = null;
        String databaseName = null;
        String collectionName = null;
        if (content != null && !busy) {
            connection = content.getConnection();
            databaseName = content.getDatabaseName();
            collectionName = content.getCollectionName();
        }
        if (connection != null && !isNullOrEmpty(databaseName) && !isNullOrEmpty(collectionName)) {
            openAggregationEditor(handle, connection, databaseName, collectionName, true, source);
        } else {
            navigator2.getDatabaseMenu().openAggregationEditor(source);
        }
    }

    public AggregationTab openAggregationEditor(ClientHandle handle, Connection2 connection, String databaseName,
            String collectionName, String source) {
        return openAggregationEditor(handle, connection, databaseName, collectionName, false, source);
    }

    /**
     * Checks run in this order: license, tab availability, then connection. A refused license or a
     * failed connect returns null without logging usage or creating a tab.
     */
    public AggregationTab openAggregationEditor(ClientHandle handle, Connection2 connection, String databaseName,
            String collectionName, boolean fromSelection, String source) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        if (isUnavailable(handle.getConnectionTab())) {
            return null;
        }
        // ensureConnected is tried only for disconnected connections. Its false result aborts the
        // open.
        if (!connection.isConnected()
                && !ensureConnected(handle.getConnectionTab().getShell(), connection, "Aggregation Editor")) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedAggregationScreen(source);
        return createAggregationTab(handle, databaseName, collectionName, connection, fromSelection);
    }

    /**
     * The new tab item is added to the active context and shown only after AggregationTab.open has
     * filled it.
     */
    void openCreateView(Connection2 connection, String databaseName, String collectionName) {
        if (isUnavailable(activeContext)) {
            return;
        }
        if (!LicenseChecker.checkFeature(activeContext.getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
            return;
        }
        if (!connection.isConnected() && !ensureConnected(activeContext.getShell(), connection, "Create View")) {
            return;
        }
        UsageTracker.INSTANCE.logOpenedCreateView();
        ClientHandle handle = activeContext.getHandle();
        AppTabItem item = activeContext.addTabItem(handle);
        AggregationTab.open(handle, 0, true, connection, databaseName, collectionName, true, item, true);
        activeContext.showTabItem(item);
    }

    void openEditView(ViewInfo info) {
        openEditView(info.getConnection(), info.getDatabaseName(), info.getView());
    }

    void openEditView(Connection2 connection, String databaseName, ViewDefinition view) {
        if (isUnavailable(activeContext)) {
            return;
        }
        // The same "Create View" label is passed as for creating a view.
        if (!connection.isConnected() && !ensureConnected(activeContext.getShell(), connection, "Create View")) {
            return;
        }
        UsageTracker.INSTANCE.logOpenedEditView();
        ClientHandle handle = activeContext.getHandle();
        AppTabItem item = activeContext.addTabItem(handle);
        AggregationTab.open(handle, 0, connection, databaseName, view, item);
        activeContext.showTabItem(item);
    }

    /**
     * Returns the first tab, across all available connection tabs in ConnectionTab.getAll order,
     * whose content is an instance of c, paired with that content. Returns null when none matches
     * or the main shell is disposed.
     */
    public Pair findFirstContent(Class c) {
        AppTabItem item = findTabItem((Function<AppTabItem, Boolean>) tabItem -> c.isInstance(tabItem.getContent()));
        return item == null ? null : new Pair(item, (TabContentComposite) c.cast(item.getContent()));
    }

    /**
     * The function must return a Boolean. A null result would fail when it is unboxed. Unavailable
     * connection tabs are skipped.
     */
    public AppTabItem findTabItem(Function function) {
        if (mainShell.isDisposed()) {
            return null;
        }
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isUnavailable(tab)) {
                continue;
            }
            for (AppTabItem item : tab.getItems()) {
                if ((Boolean) function.apply(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches an index manager tab by connection settings id, database and collection, compared
     * null-safely. A connection without an id never matches, and returns null before any tab is
     * scanned.
     */
    private Pair findIndexManagerTab(Connection2 connection, String databaseName, String collectionName) {
        if (mainShell.isDisposed()) {
            return null;
        }
        UUID id = connection.getSettings().getId();
        if (id == null) {
            return null;
        }
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isUnavailable(tab)) {
                continue;
            }
            for (AppTabItem item : tab.getItems()) {
                TabContentComposite content = item.getContent();
                if (content instanceof IndexManagerTab) {
                    IndexManagerTab indexTab = (IndexManagerTab) content;
                    // An index tab without a connection keeps otherId null, and since id is
                    // non-null here, that tab cannot match.
                    UUID otherId = null;
                    if (indexTab.getConnection() != null) {
                        otherId = indexTab.getConnection().getSettings().getId();
                    }
                    if (Objects.equals(otherId, id) && Objects.equals(databaseName, indexTab.getDatabaseName())
                            && Objects.equals(collectionName, indexTab.getCollectionName())) {
                        return new Pair(item, indexTab);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the main shell is disposed. Callers must check for
     * both cases.
     */
    private List findAllContent(Class c) {
        if (mainShell.isDisposed()) {
            return null;
        }
        List list = new ArrayList<>();
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isUnavailable(tab)) {
                continue;
            }
            for (AppTabItem item : tab.getItems()) {
                TabContentComposite content = item.getContent();
                if (c.isInstance(content)) {
                    list.add(new Pair(item, (TabContentComposite) c.cast(content)));
                }
            }
        }
        return list;
    }

    /**
     * A selected collection that is actually a view, according to connection.findView, opens as a
     * view tab. Otherwise it opens as a collection tab. With no usable selection the database menu
     * handles it.
     */
    void openCollectionOrView(String source) {
        CollectionContent content = getCollectionContent(activeContext);
        Connection2 connection = null;
        String databaseName = null;
        String collectionName = null;
        if (content != null && !busy) {
            connection = content.getConnection();
            databaseName = content.getDatabaseName();
            collectionName = content.getCollectionName();
        }
        if (connection != null && !isNullOrEmpty(databaseName) && !isNullOrEmpty(collectionName)) {
            ViewDefinition view = connection.findView(databaseName, collectionName);
            if (view != null) {
                openViewTab(connection, databaseName, view);
            } else {
                openCollectionTab(connection, databaseName, collectionName, source);
            }
            return;
        }
        navigator2.getDatabaseMenu().openCollectionOrView(source);
    }

    public CollectionTab openCollectionTab(Connection2 connection, String databaseName, String collectionName,
            String source) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedCollectionView(source);
        // Unless the setting forces a new tab, a tab already open for the same connection,
        // database and collection is selected and brought to front and returned instead of
        // creating a duplicate.
        if (!AppSettings.current().isAlwaysOpenNewTab()) {
            TabKey key = new TabKey(connection, databaseName, collectionName, null);
            getInstance();
            Pair pair = TabFactory.findExistingTab(getShell(), CollectionTab.class, key);
            if (pair != null) {
                ((AppTabItem) pair.getFirst()).getFolder().setSelection((CTabItem) pair.getFirst());
                WidgetUtils.bringToFront(((CollectionTab) pair.getSecond()).getShell());
                return (CollectionTab) pair.getSecond();
            }
        }
        CollectionTab tab = TabFactory.createCollectionTab(getSessionContext(), databaseName, collectionName, connection);
        // Uses the page size from the connection's settings, falling back to the global setting
        // when there is no connection. It is only used when auto-expand runs the first query.
        int pageSize;
        if (connection != null) {
            pageSize = connection.getSettings().getPageSize();
        } else {
            pageSize = AppSettings.current().getPageSize();
        }
        if (AppSettings.current().isAutoExpand()) {
            tab.executeQuery(pageSize, 0, false);
        }
        return tab;
    }

    /**
     * A FindQuery copies its filter, skip, limit and comment into the new tab. A missing
     * projection or sort becomes an empty document's JSON. Collation is set only when present.
     * Other query types open an unfiltered tab.
     */
    public CollectionTab openCollectionTab(CollectionQuery query) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedCollectionView();
        CollectionTab tab = TabFactory.createCollectionTab(getSessionContext(), query.getDatabaseName(),
                query.getCollectionName(), query.getConnection());
        if (query instanceof FindQuery) {
            FindQuery findQuery = (FindQuery) query;
            tab.setQuery(findQuery.getQuery());
            tab.setProjection(null != findQuery.getProjection() ? findQuery.getProjection().toJson()
                    : new Document().toJson());
            tab.setSkip(findQuery.getSkip());
            tab.setSort(null != findQuery.getSort() ? findQuery.getSort().toJson() : new Document().toJson());
            tab.setLimit(findQuery.getLimit());
            tab.setComment(findQuery.getComment());
            if (null != findQuery.getCollation()) {
                tab.setCollation(findQuery.getCollation());
            }
        }
        return tab;
    }

    public ViewTab openViewTab(Connection2 connection, String databaseName, ViewDefinition view) {
        return openViewTab(activeContext, connection, databaseName, view);
    }

    ViewTab openViewTab(ConnectionTab tab, Connection2 connection, String databaseName, ViewDefinition view) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedViewView();
        // Unlike collection tabs, a reused view tab is refreshed. A new view tab always runs its
        // first query regardless of auto-expand.
        if (!AppSettings.current().isAlwaysOpenNewTab()) {
            TabKey key = new TabKey(connection, databaseName, view.name, null);
            getInstance();
            Pair pair = TabFactory.findExistingTab(getShell(), ViewTab.class, key);
            if (pair != null) {
                ((AppTabItem) pair.getFirst()).getFolder().setSelection((CTabItem) pair.getFirst());
                WidgetUtils.bringToFront(((ViewTab) pair.getSecond()).getShell());
                ((ViewTab) pair.getSecond()).refresh();
                return (ViewTab) pair.getSecond();
            }
        }
        ViewTab viewTab = createViewTab(tab, databaseName, view, connection);
        int pageSize;
        if (connection != null) {
            pageSize = connection.getSettings().getPageSize();
        } else {
            pageSize = AppSettings.current().getPageSize();
        }
        viewTab.executeQuery(pageSize, 0, false);
        return viewTab;
    }

    public CollectionTab openReferenceTab(Connection2 connection, Object id, String databaseName,
            String collectionName) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedReferenceView();
        CollectionTab tab = TabFactory.createCollectionTab(getSessionContext(), databaseName, collectionName, connection);
        // The id is rendered as a shell literal by the connection preferences' formatter, so the
        // filter matches that one _id value. With auto-expand on, only page 1 is fetched.
        tab.setQuery("{ _id: " + cman.getPreferences().getValueFormatter().toShellLiteral(id).text + " }");
        if (AppSettings.current().isAutoExpand()) {
            tab.fetchPage(1, 0);
        }
        return tab;
    }

    /**
     * Nothing happens when openNodeTab returns null. Otherwise the connection's preference chooses
     * tree view or table view.
     */
    void showNode(Object node) {
        IndexManagerTab tab = openNodeTab(node);
        if (null != tab) {
            if (tab.getConnection().getSettings().prefersTreeView()) {
                tab.showTreeView();
            } else {
                tab.showTableView();
            }
        }
    }
}
