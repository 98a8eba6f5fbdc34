package app.eldanex.gui;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisSource;
import app.analysis.ui.AnalysisController;
import t3.analysis.result.AnalysisResult;
import t3.data.DataSource;
import t3.eldanex.gui.collection.CollectionFactory;
import t3.eldanex.gui.docs.DocsPanel;
import t3.eldanex.gui.fromsql.MigrationFromSqlPanel;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.script.ui.IntelliShellPanel;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.report.tab.ReportTab;
import t3.eldanex.gui.reschema.FetchOptions;
import t3.eldanex.gui.reschema.ReschemaPanel;
import t3.eldanex.gui.reschema.ReschemaRef;
import t3.eldanex.gui.reschema.unit.ReschemaUnit;
import t3.eldanex.gui.schema.SchemaTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.eldanex.gui.sqlexport.ExportUnitColumn;
import eldanex.mongodb.app.ConnectionController;
import t3.veltavio.config.SqlConnectionInfo;
import t3.veltavio.session.SqlConnection;
import db.tools.MongoDump;
import t3.utils.DocumentConverter;
import t3.utils.FutureUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionCallback;
import app.utils.connman.ConnectionProgressHandler;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ViewInfo;
import t3.utils.data.ProgressJobFactory;
import t3.utils.data.model.DataModel;
import app.utils.docsview.DocsView;
import t3.utils.export.format.panel.ExportConfigPanel;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.ui.CollectionImportPanel;
import t3.utils.export.ui.CsvImportPanel;
import t3.utils.export.ui.ExportPanel;
import t3.utils.export.ui.JsonImportPanel;
import t3.utils.export.ui.TableExportPanel;
import t3.utils.export.ui.sql.SqlImportPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.editor.UnitEditDialog;
import t3.utils.layout.TabLayoutData;
import t3.utils.properties.AppSettings;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.query.QueryTab;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.tools.ToolLocator;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewInfoNode;

/**
 * Main window controller that opens the per-connection tabs (query, schema, report, import,
 * export, migration) and forwards navigator tree actions to the connection controller.
 */
public final class AppWindow implements TabLayoutData {

    /**
     * Shared by every instance; the license checks and the Reschema, SQL import and migration
     * openers use this shell instead of getShell().
     */
    static Shell mainShell;

    private boolean            busy;

    private ConnectionController   appService = null;
    private AnalysisController pendingTask   = null;
    private SessionContext             activeContext;

    NavigatorHost                   navigator2;

    /**
     * Acts only on the first selected tree item, and only when it is a connection node; any other
     * selection is ignored.
     */
    void openSelected() {
        final TreeItem[] items = navigator2.getTree().getSelectedItems();
        if (isEmpty(items)) {
            return;
        }

        final Object data = items[0].getData();
        if (data instanceof ConnectionNode) {
            final ConnectionNode connectionNode = (ConnectionNode) data;
            appService.open(connectionNode);
        }
    }

    /**
     * Empty selections and selections that DatabaseMenuOwner reports as system items are dropped
     * before the controller sees them.
     */
    void processSelected() {
        final List items = navigator2.getTree().getSelectedElements();

        if (items.isEmpty() || DatabaseMenuOwner.isSystemItem(items)) {
            return;
        }

        appService.handleSelection(items);
    }

    /**
     * The same guard as processSelected applies, and the usage event is logged before the hide
     * flag is applied, so a blocked selection is never logged.
     */
    void setLogIndexHidden(boolean doHide) {
        final List indexes = navigator2.getTree().getSelectedElements();

        if (indexes.isEmpty() || DatabaseMenuOwner.isSystemItem(indexes)) {
            return;
        }

        if (doHide) {
            UsageTracker.INSTANCE.logIndexHide();
        } else {
            UsageTracker.INSTANCE.logIndexUnHide();
        }

        appService.setIndexesHidden(indexes, doHide);

    }

    void openSelectedTab() {
        // When a tab with context exists and the window is not busy, the getters are called but
        // their results are discarded, and execution falls through to open an empty tab.
        final BaseTab aggregationState = findAggregationState(this.activeContext);
        if (aggregationState != null && !this.busy) {
            aggregationState.getConnection();
            aggregationState.getDatabaseName();
            aggregationState.getCollectionName();
        } else {
            // ---------------------------------------------------------------------------
            // Get the current navigation item. If it's a valid context, we can use its information.
            // ---------------------------------------------------------------------------
            final TreeItem[] items = navigator2.getTree().getSelectedItems();
            if (!isEmpty(items)) {

                final Object data = items[0].getData();

                // Only connection, database and collection nodes carry a usable context; for other
                // node types execution falls through to the empty-tab call.
                if (data instanceof ConnectionNode || data instanceof DatabaseNode || data instanceof CollectionInfo) {
                    final TreeNode treeNodeData = ((TreeNode) data);
                    openCollectionInternally(treeNodeData.getConnection(),
                        treeNodeData, this.activeContext.getClientHandle());
                    return;
                }
            }
        }

        // ---------------------------------------------------------------------------
        // If all else fails, create a new tab.
        // ---------------------------------------------------------------------------
        openCollectionInternally(null, (TreeNode) null, this.activeContext.getClientHandle());
    }

    /**
     * Tells whether a collection name is blank or a placeholder such as {@code <name>}.
     */
    private boolean isInvalidName(String text) {
        // For example, "orders" is valid, while "", "   " and "<name>" are invalid. A name
        // containing either angle bracket counts as a placeholder.
        return (StringUtils.isBlank(text) || text.contains("<") || text.contains(">"));
    }

    void openSchemaView() {
        // The license check comes first, so without the feature nothing is read from the tab or
        // the tree.
        if(!LicenseChecker.isAvailable(mainShell, LicenseFeature.SCHEMA_EXPLORER)){
            return;
        }
        // ---------------------------------------------------------------------------
        // Get the active tab. If it's a collection tab, we can use its context information.
        // If that is not possible, we try to retrieve the selected item in the navigator.
        // ---------------------------------------------------------------------------
        final BaseTab aggregationState = findAggregationState(this.activeContext);
        final TreeItem[] items = navigator2.getTree().getSelectedItems();
        Object data = null;
        if (items != null && items.length != 0) {
            data = items[0].getData();
        }
        // Only collection and view nodes are kept as the change event. The same value later
        // chooses between the qualified and the plain tab title.
        final ChangeEvent changeEvent = (data instanceof CollectionInfo || data instanceof ViewInfoNode
            ? (ChangeEvent) data : null);

        AnalysisSource source;
        // The active tab wins only if it has a real collection name and a connection; otherwise
        // the navigator selection decides.
        if (aggregationState != null && !this.busy && !isInvalidName(aggregationState.getCollectionName())
            && aggregationState.getConnection() != null) {
            source = AnalysisSource.forCollection(aggregationState.getConnection(), true,
                aggregationState.getDatabaseName(), aggregationState.getCollectionName());
            // Query tabs also pass their current query text and options, so the analysis runs on
            // the filtered documents rather than the whole collection.
            if (aggregationState instanceof QueryTab) {
                source.setQueryText(((QueryTab) aggregationState).getQueryText());
                source.setQueryOptions(((QueryTab) aggregationState).getQueryOptions());
            }
        } else {
            // With no usable tab and no collection or view selected, an empty source opens a blank
            // "Schema" tab, and the code returns early.
            if (!(data instanceof CollectionInfo || data instanceof ViewInfoNode)) {
                source = new AnalysisSource();
                this.openSchemaTab(new StyledString("Schema"), source).setFocus();
                return;
            }

            // Views need their own source type; all other change events are treated as
            // collections.
            if (changeEvent instanceof ViewInfoNode) {
                final ViewInfoNode viewInfoNode = ((ViewInfoNode) changeEvent);
                source = AnalysisSource.forView(viewInfoNode.getConnection(), true, viewInfoNode.getDatabaseName(),
                    viewInfoNode.getName());
            } else {
                source = AnalysisSource.forCollection(changeEvent.getConnection(), true,
                    changeEvent.getDatabaseName(), changeEvent.getName());
            }
        }
        final StyledString name = new StyledString("Schema: ");
        // When the source came from the active tab but the tree also has a collection selected,
        // the title uses the selected node's connection and database with the tab's collection
        // name.
        if (changeEvent != null) {
            name.append(Connection2.buildDisplayName(changeEvent.getConnection(), changeEvent.getDatabaseName(),
                source.getCollectionName()));
        } else {
            name.append(source.getCollectionName());
        }

        this.openSchemaTab(name, source).setFocus();

    }

    // Loads the view or collection names first; the report tab is opened once they are available.
    private void openReportTabAfterConnect(final AnalysisResult result, final String name,
                          final ConnectionTab context) {
        final AnalysisSource source = result.getSource();
        final Connection2 connection = (Connection2) source.getConnection().get();

        // Views and collections come from separate caches, so each branch loads its own name list
        // before openReportTab looks the name up.
        if (source.isView()) {
            if (connection.loadViews(source.getDatabaseName(),
                (Consumer<Throwable>) e -> Display.getDefault()
                    .asyncExec(() -> openReportTab(result, name, context))) != null) {
                openReportTab(result, name, context);
            }
        } else {
            if (connection.loadCollections(source.getDatabaseName(), true,
                (Consumer<Throwable>) e -> Display.getDefault()
                    .asyncExec(() -> openReportTab(result, name, context))) != null) {
                openReportTab(result, name, context);
            }
        }
    }

    /**
     * Reopens a saved report. It first checks that the target view or collection still exists,
     * then restores the query and runs the first page.
     */
    private void openReportTab(final AnalysisResult result, final String name,
                          final ConnectionTab context) {
        if(!LicenseChecker.isAvailable(getShell(), LicenseFeature.COLLECTION_TAB)){
            return;
        }
        final AnalysisSource source = result.getSource();
        final Connection2 connection = (Connection2) source.getConnection().get();

        if (source.isView()) {
            // The view is matched by exact name; when no view matches, an error dialog is shown
            // and no tab opens.
            final ViewInfo view = (ViewInfo) connection.getViews(source.getDatabaseName()).stream()
                .filter((Predicate<? super ViewInfo>) v -> Objects.equals(v.name, source.getCollectionName()))
                .findFirst().orElse(null);
            if (view == null) {
                MessageDialogs.showError(getShell(), "View could not be found.",
                    "The view '" + source.getDatabaseName() + "." + source.getCollectionName()
                        + "' on which this report is based, does no longer exist.");
                return;
            }

            final ViewTab viewTab = this.openViewTab(
                context, result.getDatabaseName(), view, (Connection2) source.getConnection().get());

            viewTab.setDatabaseName(result.getDatabaseName());
            viewTab.setCollectionName(result.getCollectionName());
            viewTab.setReportName(name);

            // A Document query is written out as JSON, any other non-null query uses its
            // toString(), and a missing query becomes "{}", which matches all documents.
            if (result.getQuery() instanceof Document) {
                viewTab.setQueryText(DocumentConverter.toJson((Document) result.getQuery()));
            } else if (result.getQuery() != null) {
                viewTab.setQueryText(result.getQuery().toString());
            } else {
                viewTab.setQueryText("{}");
            }

            // A page size set on the connection takes precedence over the global setting. Paging
            // starts at offset 0.
            final int newLimit;
            if (connection != null) {
                newLimit = connection.getConnectionConfig().getDefaultPageSize();
            } else {
                newLimit = AppSettings.getInstance().getDefaultPageSize();
            }

            viewTab.executeQuery(newLimit, 0);
        } else {
            // The second argument matches the true passed to loadCollections, so both calls read
            // the same list.
            final List<String> views = connection.getCollectionNames(source.getDatabaseName(), true);
            if (!views.stream().filter((Predicate<? super String>) v -> Objects
                .equals(v, source.getCollectionName())).findFirst().isPresent()) {

                MessageDialogs.showError(getShell(), "Collection could not be found.",
                    "The collection '" + source.getDatabaseName() + "." + source.getCollectionName()
                        + "' on which this report is based, does no longer exist.");
                return;
            }

            // The factory receives the names, and the same values are then set again on the tab.
            final CollectionTab tab = (CollectionFactory.create(
                context, result.getDatabaseName(), result.getCollectionName(),
                (Connection2) source.getConnection().get()));

            tab.setDatabaseName(result.getDatabaseName());
            tab.setCollectionName(result.getCollectionName());
            tab.setReportName(name);

            if (result.getQuery() instanceof Document) {
                tab.setQueryText(DocumentConverter.toJson((Document) result.getQuery()));
            } else if (result.getQuery() != null) {
                tab.setQueryText(result.getQuery().toString());
            } else {
                tab.setQueryText("{}");
            }

            final int newLimit;
            if (connection != null) {
                newLimit = connection.getConnectionConfig().getDefaultPageSize();
            } else {
                newLimit = AppSettings.getInstance().getDefaultPageSize();
            }

            tab.executeQuery(newLimit, 0);
        }
    }

    /**
     * Returns the class of the active tab's content, or {@code null} if there is none.
     */
    public Class getActiveContentClass(final ConnectionTab connectionTab) {
        // The (Object) cast before getClass() changes nothing at runtime.
        final TabContentComposite content = connectionTab.getActiveContent();
        if (content != null) {
            return ((Object) content).getClass();
        }
        return null;
    }

    Object lookupContent(final ConnectionTab connectionTab, final Class c) {
        return connectionTab.findContent(c);
    }

    /// Looks if the active tab is one of the supported displays for tree-data.
    DocsView resolveDocsView( final ConnectionTab context) {
        final PanelOwner ti = (PanelOwner) lookupContent(context, PanelOwner.class);
        final DocsPanel docsPanel = (DocsPanel) lookupContent(context, DocsPanel.class);
        final BaseStatsTab statsTab = (BaseStatsTab) lookupContent(context, BaseStatsTab.class);
        final ReportTab q = (ReportTab) lookupContent(context, ReportTab.class);
        final SqlTab q2 = (SqlTab) lookupContent(context, SqlTab.class);
        final IntelliShellTab acc = (IntelliShellTab) lookupContent(context, IntelliShellTab.class);
        final SchemaTab l = (SchemaTab) lookupContent(context, SchemaTab.class);

        if (ti != null && ti.isActive()) {
            return ti;
        } else if (docsPanel != null) {
            return docsPanel;
        } else if (statsTab != null) {
            return statsTab;
        } else if (q != null) {
            return q.getDocsView();
        } else if (q2 != null) {
            return q2.getDocsView();
        } else if (l != null) {
            return l.getDocsView();
        } else if (acc != null) {
            return acc.getDocsView();
        }

        return null;

    }

    public DatabaseMenuOwner getTreeWrapper() {
        return this.navigator2.getTree();
    }

    public ProgressJobFactory getDataContext() {
        return this.navigator2.getDataContext();
    }

    public DataModel getDataModel() {
        return this.navigator2.getDataModel();
    }

    public void refreshTree() {
        navigator2.refreshTree();
    }

    public void reloadTree() {
        navigator2.reloadTree();
    }

    public Optional findSelection() {
        return navigator2.findSelection();
    }

    public String getLastCodeLanguage() {
        return DefaultStoreHolder.getInstance().getNode("CodeGeneration").getString("lastSelectedLanguage");
    }

    public AnalysisController getReportSource() {
        return pendingTask;
    }

    public void setAnalysisController(AnalysisController analysis) {
        this.pendingTask = analysis;
        // Saved reports opened through the controller always go through the connect-and-load path,
        // so the collection or view names are in place before the tab looks for its target.
        analysis.setReportOpener((result, name, context) -> {
            openReportTabAfterConnect((AnalysisResult) result, (String) name, (ConnectionTab) context);
        });
    }

    public void setMongoActions(ConnectionController mongoActions) {
        this.appService = mongoActions;
    }

    public void setTreeInput(List connections) {
        navigator2.getTree().getViewer().setInput(connections);
    }

    public void setTreeEnabled(boolean enabled) {
        navigator2.getTree().setEnabled(enabled);
    }

    private void openCsvImportTab(Connection2 connection, String hostName, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("CSV Import");
        connectionTab.showTab(tabItem);
        CsvImportPanel panel = CsvImportPanel.create(context, tabItem, null, connection, hostName, dbName);
        tabItem.setControl(panel);

        refreshTabArea(getShell());
    }

    private void openCollectionImportTab(Connection2 connection, String hostName, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("Collection Import");
        connectionTab.showTab(tabItem);
        CollectionImportPanel panel = CollectionImportPanel.create(context, tabItem, connection, hostName, dbName);
        tabItem.setControl(panel);

        refreshTabArea(getShell());
    }

    public ExportPanel openExportPanel(Connection2 connection, String hostname, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();
        // -1 is passed as the tab index, the same default that openTableExportPanel(source,
        // context) uses.
        final AppTabItem tabItem = connectionTab.createTabItem(context, -1, false);

        tabItem.setShowClose(true);
        connectionTab.showTab(tabItem);

        final ExportPanel tableExport = ExportPanel.create(context, tabItem, connection, hostname, dbName);
        tabItem.setControl(tableExport);

        refreshTabArea(getShell());

        return tableExport;
    }

    public TableExportPanel openTableExportPanel(DataSource source, ClientHandle context) {
        return openTableExportPanel(-1, source, context);
    }

    public TableExportPanel openTableExportPanel(int index, DataSource source, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();
        final AppTabItem tabItem = connectionTab.createTabItem(context, index, false);

        tabItem.setShowClose(true);
        connectionTab.showTab(tabItem);

        final TableExportPanel tableExport = TableExportPanel.create(context, tabItem,
            source.getOwner().getSession(), source, source.getKind());
        tabItem.setControl(tableExport);

        refreshTabArea(getShell());

        return tableExport;
    }

    public void openExportTab(List exportSources, ExportFormat format, String optansDir) {
        openExportTab(exportSources, format, optansDir, activeContext.getClientHandle());
    }

    public void openExportTab(List exportSources, ExportFormat format, String optansDir, ClientHandle context) {
        if (getShell().isDisposed()) {
            return;
        }

        // For mongodump exports, a source whose dump tool cannot be located stops the whole
        // export: no tab opens and nothing is logged.
        if (ExportFormat.MONGODUMP.equals(format) && hasUnresolvedConnection(exportSources)) {
            // Intentionally left blank.
        } else {
            final String mongodumpRoot = optansDir;

            UsageTracker.INSTANCE.logOpenExportTab(exportSources, format, mongodumpRoot);

            final ConnectionTab connectionTab = context.getConnectionTab();

            // The export tab is skipped when the connection tab is already at its tab limit; no
            // message is shown here.
            if (isTabLimitReached(connectionTab)) {
                return;
            }

            // Create new tab.
            final AppTabItem tabItem = connectionTab.createExportTabItem(context);
            tabItem.setShowClose(true);

            final ExportConfigPanel exportPanel = ExportConfigPanel.create(context, tabItem);
            exportPanel.setSources(exportSources, format);
            tabItem.setText("Export");
            tabItem.setControl(exportPanel);

            connectionTab.showTab(tabItem);
            revealExportPanel(getShell(), exportPanel);
        }
    }

    /**
     * Stops at the first source whose connection config yields no MongoDump tool. An empty list
     * returns false. Every element must be a SerializableExportSource or the cast throws.
     */
    private boolean hasUnresolvedConnection(List exportSources) {
        boolean result = false;
        for (final ExportSource exportSource : (List<ExportSource>) exportSources) {
            final SerializableExportSource serializableSource = (SerializableExportSource) exportSource;

            final ToolLocator locator = new ToolLocator(AppSettings.getInstance());
            final MongoDump foundConnection = (MongoDump) locator
                .find(getShell(), serializableSource.getConnectionConfig()).get();

            if (foundConnection == null) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void openJsonImportTab(Connection2 connection, String hostname, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);

        final JsonImportPanel panel = JsonImportPanel.create(context, tabItem, connection, hostname, dbName);
        tabItem.setText("JSON Import");
        tabItem.setControl(panel);
        connectionTab.showTab(tabItem);

        refreshTabArea(getShell());
    }

    private boolean openSqlImportTab(Connection2 collection, String db, String dbName, ClientHandle context) {
        if(!LicenseChecker.isAvailable(mainShell, LicenseFeature.SQL_IMPORT)){
            return false;
        }

        UsageTracker.INSTANCE.logOpenedSqlImportTab();

        final ConnectionTab connectionTab = context.getConnectionTab();

        // Create new tab.
        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);

        final SqlImportPanel importPanel = SqlImportPanel.create(context, tabItem, collection, db, dbName);
        tabItem.setControl(importPanel);

        connectionTab.showTab(tabItem);

        refreshTabArea(getShell());
        return true;
    }

    private boolean openReschemaTab(Connection2 connection, String db, String dbName, ClientHandle context) {
        if (!LicenseChecker.isAvailable(mainShell, LicenseFeature.RESCHEMA)) {
            return false;
        }
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("Reschema");

        final ReschemaPanel reschemaPanel = ReschemaPanel.create(context, tabItem);
        tabItem.setControl(reschemaPanel);
        connectionTab.showTab(tabItem);

        // A unit dialog is offered only for a concrete non-system collection; otherwise the
        // Reschema tab opens empty.
        if (connection != null && !Strings.isNullOrEmpty(db) && !Strings.isNullOrEmpty(dbName) && !dbName.startsWith("system.")) {
            final ReschemaUnit reschemaUnit = new ReschemaUnit("Add new reschema unit",
                    false, true, true, new FetchOptions());

            int res = new UnitEditDialog(getShell(), reschemaUnit).open();
            // The unit is added only when the dialog is confirmed with OK. The reference stores
            // the connection config id, not the connection object.
            if (res == IDialogConstants.OK_ID) {
                reschemaPanel.addUnit(reschemaUnit.getUnit(),
                    new ReschemaRef(connection.getConnectionConfig().getId(), db, dbName));
            }
        }
        return true;
    }

    public boolean openIntelliShellScriptTab(List exportSources, ClientHandle context) {
        UsageTracker.INSTANCE.logIntelliShellScriptTabOpened();

        final ConnectionTab connectionTab = context.getConnectionTab();

        // When the tab limit is reached, this returns false without creating a tab. The usage
        // event has already been logged by then.
        if (isTabLimitReached(connectionTab)) {
            return false;
        } else {
            // Create new tab.
            final AppTabItem tabItem = connectionTab.createTabItem(context, false);
            tabItem.setShowClose(true);
            tabItem.setText("IntelliShell Script");

            final IntelliShellPanel panel = IntelliShellPanel
                .create(context, tabItem);


            // A null or empty source list opens an empty script panel.
            if (CollectionUtils.isNotEmpty(exportSources)) {
                for (final ExportSource exportSource : (List<ExportSource>) exportSources) {
                    panel.addSource(exportSource);
                }
            }

            tabItem.setControl(panel);
            connectionTab.showTab(tabItem);

            return true;
        }
    }

    private boolean openMigrationFromSqlTab(UUID id, String name, ClientHandle context) {
        if(!LicenseChecker.isAvailable(mainShell, LicenseFeature.SQL_MIGRATION)){
            return false;
        }
        UsageTracker.INSTANCE.logOpenedMigrationFromSqlTab();

        ConnectionTab connectionTab = context.getConnectionTab();
        AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);

        tabItem.setText("Migration From SQL");

        MigrationFromSqlPanel panel = MigrationFromSqlPanel.create(context, tabItem, id, name);
        tabItem.setControl(panel);

        connectionTab.showTab(tabItem);

        refreshMigrationArea(getShell());

        return true;
    }

    private boolean openMigrationToSqlTab(Connection2 mongoConnection, List exportSources, ClientHandle context) {
        if(!LicenseChecker.isAvailable(mainShell, LicenseFeature.SQL_MIGRATION)){
            return false;
        }
        UsageTracker.INSTANCE.logOpenedMigrationToSqlTab();

        ConnectionTab connectionTab = context.getConnectionTab();
        AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);

        tabItem.setText("Migration To SQL");

        ExportUnitColumn exportUnitColumn = ExportUnitColumn.create(context, tabItem, mongoConnection, exportSources);
        tabItem.setControl(exportUnitColumn);
        connectionTab.showTab(tabItem);

        // Data loads asynchronously after the tab is shown, so the tab appears before the load
        // finishes.
        WidgetUtils.runAsync(exportUnitColumn, (Runnable) exportUnitColumn::loadData);
        refreshMigrationArea(getShell());

        return true;
    }

    /**
     * Returns null when the manager starts no connection. Otherwise the returned future fails on
     * error and also fails with a NullPointerException when the connection resolves to null, so
     * callers never receive a null connection.
     */
    ListenableFuture connectSql(final SqlConnectionInfo connectionInfo) {
        final SqlConnectionManager connectionManager = SqlConnectionManager.getInstance();

        final ConnectionProgressHandler progressHandler = new ConnectionProgressHandler(getShell());
        // Aborting the progress dialog is reported back to the connection manager.
        progressHandler.setCallback((ConnectionCallback) connectionManager::onConnectionAborted);
        progressHandler.setConnection(connectionInfo);

        final ListenableFuture future = connectionManager.connect(connectionInfo, ConnectionAction.CONNECT, progressHandler);

        if (future == null) {
            return null;
        }

        SettableFuture<SqlConnection> settableFuture = SettableFuture.create();

        FutureUtils.addCallback(future, (Consumer<SqlConnection>) sqlConnection -> {
            if (sqlConnection != null) {
                settableFuture.set(sqlConnection);
            } else {
                settableFuture.setException(new NullPointerException("Connection is null"));
            }
        }, (Consumer<Throwable>) e -> {
            settableFuture.setException(e);
        });

        return settableFuture;
    }

    /**
     * Both a null id and an unknown id call failureListener with null instead of a Throwable, so
     * listeners must accept null.
     */
    public void openSqlConnection(UUID sqlConnectionId, Consumer positiveListener, Consumer failureListener) {
        if (sqlConnectionId == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            failureListener.accept(null);
            return;
        }

        SqlConnectionInfo connection = (SqlConnectionInfo) SqlConnectionManager.getInstance().findById(sqlConnectionId);

        if (connection == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            failureListener.accept(null);
        } else {
            FutureUtils.addCallback(connectSql(connection), positiveListener, failureListener);
        }
    }
}
