package app.galtator.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.history.HistoryModel;
import app.history.ShellTask;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import capture.executor.CaptureExecutor;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import app.changelog.CaptureRecord;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.sync.SyncRunner;
import app.history.preview.ActionPreviewPanel;
import app.history.preview.RestoreConflictsPanel;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionPanel;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.events.TabHost;
import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import t3.utils.BinaryTypeNames;
import t3.utils.CloseRequest;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.OperationCancelledException;
import t3.utils.Reloadable;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import app.utils.connman.Connection2;
import app.utils.connman.ProgressDialog;
import app.utils.docsview.DocumentTableViewer;
import app.utils.docsview.FocusCellStrategy;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;
import t3.utils.session.SessionContext;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.ResultTab;
import t3.utils.swt.SashLayout;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;

/**
 * A Tab component for browsing the list of {@link CaptureRecord steps} of a single
 * collection's history. Allows users to perform the following actions:
 * <ol>
 *     <li>Show the {@link HistoryRow history entries} based on the selected MongoDB connection,
 *         database name and collection name.</li>
 *     <li>Show the list of changes performed as a part of a history entry.</li>
 *     <li>Revert the performed changes by restoring the collection's documents.</li>
 *     <li>Remove the selected history entry.</li>
 *     <li>Remove all history entries for a collection.</li>
 * </ol>
 */
public class GaltaTorTab extends BaseTab implements TabHost, Reloadable, ResultTab {

    /**
     * Name of a database for this tab.
     */
    private final String databaseName;

    private final List<HistoryRow> entries = new ArrayList<>();

    /**
     * Cache of the computed sync jobs per step, shared between the preview and
     * conflicts sub-tabs.
     */
    final ConflictCache conflictCache;

    private final SessionContext sessionContext;

    /**
     * A stack layout to use for this component, as a part of {@link Composite}.
     */
    private final StackLayout stackLayout;

    /**
     * A layout component to hold the table and details section.
     */
    private SashLayout sashForm;

    /**
     * MongoDB connection reference.
     */
    Connection2 connection;

    /**
     * Store that keeps the capture records for the selected MongoDB collection.
     */
    private EncryptedStore historyService;

    /**
     * Runs the document restore operations.
     */
    RestoreRunner restoreRunner;

    /**
     * Name of a collection for this {@link GaltaTorTab tab}.
     */
    String collectionName;

    /**
     * Progress dialog used while a restore operation is running.
     */
    ProgressDialog restoreProgressDialog;

    /**
     * Sync job computing the differences before a restore.
     */
    SyncRunner restoreTask;

    private CollectionPanel filterBar;

    /**
     * Table listing the history entries.
     */
    Table historyTable;

    /**
     * Table viewer listing all {@link HistoryRow history entries}.
     */
    DocumentTableViewer tableViewer;

    /**
     * Tab folder for a table with {@link HistoryRow audit step}'s details.
     */
    AggregationToolBar tabFolder;

    /**
     * Tool item for 'Refresh' command.
     */
    ToolItem refreshItem;

    /**
     * Tool item for 'Restore Documents' command.
     */
    ToolItem restoreItem;

    /**
     * Tool item for 'Remove Audit Entry' command.
     */
    private ToolItem removeItem;

    /**
     * Tool item for 'Empty History' command.
     */
    ToolItem emptyItem;

    /**
     * Button to reload the Collection History after a session restore.
     */
    Button reloadButton;

    /**
     * Preview sub-tab.
     */
    ActionPreviewPanel documentsPane;

    /**
     * Conflicts sub-tab.
     */
    RestoreConflictsPanel conflictsPane;

    /**
     * The column the table is currently sorted by.
     */
    private TableColumn sortColumn;

    /**
     * Class constructor specifying the parent {@link GaltaTorTab tab's} window.
     *
     * @param parent A window representing the parent {@link GaltaTorTab tab}.
     * @param window A tab item.
     * @param sessionContext A session connection holder for quick access to the {@link Connection2 connection-related} information.
     * @param connection A reference to MongoDB connection.
     * @param databaseName A name of a database for this {@link GaltaTorTab tab}.
     * @param collectionName The MongoDB collection name
     * @return an instance of this class
     * @throws StoreException For local cache failure related error.
     */
    public static GaltaTorTab createTab(
            final Composite parent,
            final AppTabItem window,
            final SessionContext sessionContext,
            final Connection2 connection,
            final String databaseName,
            final String collectionName
    ) throws StoreException, TimeoutException {
        final GaltaTorTab tab = new GaltaTorTab(parent, window, sessionContext, connection, databaseName, collectionName);
        tab.activate();
        return tab;
    }

    /**
     * Class constructor which shows a message instead of the collection history.
     *
     * @param parent A window representing the parent {@link GaltaTorTab tab}.
     * @param window A tab item.
     * @param sessionContext A session connection holder for quick access to the {@link Connection2 connection-related} information.
     * @param databaseName A name of a database for this {@link GaltaTorTab tab}.
     * @param collectionName Name of a MongoDB collection.
     * @param isConnectionShared Whether the connection is shared.
     */
    private GaltaTorTab(
            final Composite parent,
            final AppTabItem window,
            final SessionContext sessionContext,
            final String databaseName,
            final String collectionName,
            final boolean isConnectionShared)
    {
        super(parent, 0, null);
        this.databaseName    = databaseName;
        this.collectionName = collectionName;
        this.sessionContext = sessionContext;
        // This constructor never sets connection, historyService or the tool items. Until reload()
        // builds the view, only the message screen is usable.
        this.conflictCache  = new ConflictCache();

        window.setText("Collection History");
        this.stackLayout = new StackLayout();
        setLayout(this.stackLayout);

        if (isConnectionShared)
            showSharedConnectionMessage();
        else
            showSessionRestoreMessage();
    }

    /**
     * Class constructor specifying the parent {@link GaltaTorTab tab}'s window.
     *
     * @param parent A window representing parent {@link GaltaTorTab tab}.
     * @param window A tab item.
     * @param sessionContext A session connection holder for quick access to the {@link Connection2 connection-related} information.
     * @param connection A reference to MongoDB connection.
     * @param databaseName A name of a database for this {@link GaltaTorTab tab}.
     * @param collectionName A name for a current MongoDB collection.
     */
    private GaltaTorTab(
            final Composite parent,
            final AppTabItem window,
            final SessionContext sessionContext,
            final Connection2 connection,
            final String databaseName,
            final String collectionName
    ) throws TimeoutException, StoreException {
        super(parent, 0, connection);
        this.connection      = connection;
        this.databaseName    = databaseName;
        this.collectionName  = collectionName;
        this.sessionContext  = sessionContext;
        this.conflictCache   = new ConflictCache();

        this.stackLayout = new StackLayout();
        setLayout(this.stackLayout);
        initialize(window, sessionContext, connection, databaseName);
    }

    /**
     * Method called to determine if this {@link GaltaTorTab tab} can be closed.
     *
     * @return a boolean value {@code true} if this {@link GaltaTorTab tab} can be closed, {@code false} - otherwise.
     */
    @Override
    public boolean canClose() {
        final CloseRequest request = new CloseRequest();
        confirmClose(request);
        return !request.vetoed;
    }

    /**
     * Method called to determine if this {@link GaltaTorTab tab} can be closed.
     *
     * @param request a {@link CloseRequest} const.
     */
    @Override
    public void confirmClose(final CloseRequest request) {
        // Closing is vetoed only while a sync job or a restore is running and the user declines to
        // interrupt. Interrupting cancels both, but restoreRunner is not null-checked on line 332.
        // It is only reached when restoreTask alone is running.
        if ((restoreTask != null && !restoreTask.isIdle()) || (restoreRunner != null && restoreRunner.isRunning())) {
            final boolean interrupt = MessageDialogs.confirmAction(getShell(), "Close tab", "A document restore operation is currently running.\n\nDo you want to interrupt it and close the tab?", "Interrupt and Close");
            if (interrupt) {
                if (restoreTask != null && !restoreTask.isIdle())
                    restoreTask.cancel();

                if (restoreRunner.isRunning())
                    restoreRunner.stop();
            }
            request.vetoed = !interrupt;
        } else
            request.vetoed = false;
    }

    /**
     * Updates the help of the tab item for the current MongoDB connection, database and collection.
     */
    @Override
    public void updateTabState() {
        final AppTabItem tabItem = getTabItem();
        if (WidgetUtils.isDisposed(tabItem))
            return;
        HelpUtils.setHelp(tabItem, HelpTopics.COLLECTION_HISTORY, Connection2.getDatabaseContext(connection, databaseName),
                Connection2.getCollectionContext(connection, databaseName, collectionName));
    }

    /**
     * Get the color that should be applied to this Tab.
     */
    @Override
    public Color getColor() {
        if (connection == null)
            return null;

        // Check if there is a color set for the Collection History group
        final Color color = connection.getColorSettings().getColor(getDatabaseName(), getCollectionName(), "$GaltaTor");
        if (color != null)
            return color;

        // Fall back to the color of the System or Collections group
        return connection.getColorSettings().getColor(
                getDatabaseName(),
                Connection2.isSystemCollection(getDatabaseName(), getCollectionName())
                        ? "$System" : "$Collections",
                getCollectionName()
        );
    }

    /**
     * Method to return whether this {@link GaltaTorTab tab} is modified or not.
     *
     * @return A boolean variable of {@code false} value as this {@link GaltaTorTab tab} to keep track of no modified properties.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Get the name of a Database managed by this tab.
     *
     * @return the name of a Database managed by this tab.
     */
    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Get the name of a Collection managed by this tab.
     *
     * @return the name of a Collection managed by this tab.
     */
    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Event handler for changes of a collection node of the tree; follows a rename of this tab's collection.
     */
    @Override
    public void onCollectionChanged(
            final Connection2 connection,
            final DatabaseNode db,
            final ChangeEvent event,
            final String newName
    ) {
        if (WidgetUtils.isDisposed(this))
            return;
        // The tab follows a rename only when the event names this tab's connection, database and
        // current collection. The help context is updated either way.
        if (connection != null && db != null && event != null && getCollectionName() != null &&
            this.connection.getConnectionKey().equals(connection.getConnectionKey()) &&
            getDatabaseName().equals(db.getName()) && getCollectionName().equals(event.getName())) {
            this.collectionName = newName;

            filterBar.setCollectionName(newName);
            filterBar.layout(true, true);

            updateTitle();
        }
        updateTabState();
    }

    /**
     * Get the MongoDB connection of this tab.
     */
    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public BaseTabDescriptor saveState() {
        final GaltaTorTabProvider descriptor = new GaltaTorTabProvider();
        descriptor.put("GaltaTorTabState", toMap());
        // connection must already be resolved here. A tab restored without a connection would fail
        // at this line.
        descriptor.put("sourceConnectionId", connection.getConnectionId().toString());
        return descriptor;
    }

    private void createFilterBar(final Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayout(LayoutBuilder.swtDefaults().margins(8, 5).create());
        composite.setLayoutData(GridDataBuilder.create().setAlignment(4, 4).grab(true, false).build());

        this.filterBar = CollectionPanel.create(composite, this.connection, getDatabaseName(), getCollectionName(), NodeKind.COLLECTION, Optional.empty());
    }

    /**
     * Creates the toolbar with the history actions.
     *
     * @param parent the parent component to add the toolbar to.
     */
    private void createToolbar(final Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayout(LayoutBuilder.swtDefaults().margins(0, 5).create());
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        composite2.setLayout(LayoutFactory.createGridLayout(1));

        final ToolBar bar = (ToolBar) WidgetFactory2.TOOL_BAR.create(composite2);
        bar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

        refreshItem = new ToolItem(bar, SWT.PUSH);
        refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
        refreshItem.setText("Refresh");
        refreshItem.addSelectionListener(new ActionSelectionListener(this));

        restoreItem = new ToolItem(bar, SWT.PUSH);
        restoreItem.setImage(IconRegistry2.getIcon(IconKey.Undo));
        restoreItem.setText("Restore documents");
        restoreItem.setEnabled(false);
        restoreItem.addSelectionListener(new RefreshSelectionListener(this));

        removeItem = new ToolItem(bar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
        removeItem.setText("Remove from history");
        removeItem.setEnabled(false);
        removeItem.addSelectionListener(new ReloadListener(this));

        emptyItem = new ToolItem(bar, SWT.PUSH);
        emptyItem.setImage(IconRegistry2.getIcon(IconKey.Broom));
        emptyItem.setText("Empty history for this collection");
        emptyItem.setEnabled(false);
        emptyItem.addSelectionListener(new CloseListener(this));
    }

    /**
     * The history row table.
     *
     * @param parent the parent component to add the history table to.
     */
    private void createHistoryTable(final Composite parent) {
        // the composite used for table layout.
        final Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        //The table widget.
        historyTable = (Table) WidgetFactory2.TABLE.create(composite);
        historyTable.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        // Create the table viewer API
        this.tableViewer = new DocumentTableViewer(historyTable);
        final FocusCellStrategy focusHighlighter = new FocusCellStrategy(tableViewer);

        // The manager hooks itself to the viewer.
        final TableViewerFocusCellManager manager = new TableViewerFocusCellManager(tableViewer, focusHighlighter);

        final EditorActivation activationStrategy = new EditorActivation(tableViewer);
        // The value 40 is a feature bitmask passed to TableViewerEditor.create.
        TableViewerEditor.create(tableViewer, manager, activationStrategy, 40);

        // The 'action type' column.
        final TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
        column.setLabelProvider(new StatusLabelProvider(this));
        column.getColumn().setText("Action type");
        column.getColumn().setWidth(100);
        column.getColumn().setResizable(true);
        column.getColumn().addSelectionListener(new ColumnSortListener(this, column));

        final TableViewerColumn column1 = new TableViewerColumn(tableViewer, SWT.LEFT);
        column1.setLabelProvider(new RowCountLabelProvider(this));
        column1.getColumn().setText("Count");
        column1.getColumn().setWidth(100);
        column1.getColumn().setResizable(true);
        column1.getColumn().addSelectionListener(new CountSortListener(this, column1));

        final TableViewerColumn variableTableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
        variableTableViewerColumn.setLabelProvider(new DateLabelProvider(this));
        variableTableViewerColumn.getColumn().setText("Change performed on");
        variableTableViewerColumn.getColumn().setWidth(500);
        variableTableViewerColumn.getColumn().setResizable(true);
        variableTableViewerColumn.getColumn().addSelectionListener(new DateSortListener(this, variableTableViewerColumn));

        // The 'size' column.
        final TableViewerColumn column2 = new TableViewerColumn(tableViewer, SWT.LEFT);
        column2.setLabelProvider(new ConnectionNameLabelProvider(this));
        column2.getColumn().setText("Size");
        column2.getColumn().setWidth(500);
        column2.getColumn().setResizable(true);
        column2.getColumn().addSelectionListener(new ComparisonSorter(this, column2));

        final TableColumnLayout layout = new TableColumnLayout();
        // The weights are 1:1:2:2, so the date and size columns each take twice the share of the
        // first two. The second argument sets each column's minimum width.
        layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 100));
        layout.setColumnData(column1.getColumn(), new ColumnWeightData(1, 100));
        layout.setColumnData(variableTableViewerColumn.getColumn(), new ColumnWeightData(2, 500));
        layout.setColumnData(column2.getColumn(), new ColumnWeightData(2, 500));
        composite.setLayout(layout);

        // Assign the content provider.
        tableViewer.setContentProvider(new HistoryContentProvider(this));

        // A new user selection cancels any sync job still running for the previous row. Only the
        // sub-tab currently shown is loaded. Delete rows get a plain preview, Update rows get a
        // computed diff, and other action types get no preview.
        tableViewer.addSelectionChangedListener(event -> {
            if (tableViewer.isUserSelection() && !tableViewer.getSelection().isEmpty()) {
                if (restoreTask != null && !restoreTask.isIdle())
                    restoreTask.cancel();   // Cancel a running sync job.

                // Extract the selected history row.
                HistoryRow firstElement = (HistoryRow) tableViewer.getStructuredSelection().getFirstElement();

                // Load the Preview and Conflicts sub-tabs based on history type.
                Control control = tabFolder.getSelection().getControl();


                if (control instanceof ActionPreviewPanel) {
                    final ActionPreviewPanel previewPanel = (ActionPreviewPanel) control;
                    if (firstElement.item.getChangeLocator() == ActionType.Delete) {
                        ShellTask.runWithErrorDialog(() -> previewPanel.showPreview(firstElement.item.getActionKind()), getShell());
                    } else if (firstElement.item.getChangeLocator() == ActionType.Update) {
                        // The computation finishes off the UI thread. The result is applied
                        // through asyncExec and only while the tab is alive. A cancellation caused
                        // by switching rows is not reported as an error.
                        ShellTask.runWithErrorDialog(() -> previewPanel.startScan(firstElement).handle((changes, e) -> {
                            //Update the UI when the backend computations finish.
                            WidgetUtils.asyncExec(() -> {
                                if (!WidgetUtils.isDisposed(this) ) {
                                    if (e != null) {
                                        if (!(e instanceof OperationCancelledException))
                                            MessageDialogs.showError(getShell(), "Error", e);
                                    } else
                                        previewPanel.showResults(changes, firstElement);
                                    updateButtons();
                                }
                            });
                            return null;
                        }), getShell());
                    }
                } else if (control instanceof RestoreConflictsPanel) {
                    final RestoreConflictsPanel conflictsPanel = (RestoreConflictsPanel) control;

                    // update the buttons for the current state of the restore operation
                    updateButtons();

                    final NanoTimeId actionId = firstElement.item.getActionKind();
                    // Conflicts already found for this action, whether from this sub-tab, the
                    // preview or a restore, are reused instead of computed again.
                    final Optional<SyncJob> optional = conflictCache.find(actionId);
                    if (optional.isPresent()) {
                        // if the conflicts have already been computed, show the cached results
                        conflictsPanel.showResults(optional.get(), firstElement);
                        updateButtons();
                    } else {
                        ShellTask.runWithErrorDialog(() -> conflictsPanel.startScan(firstElement).handle((syncJob, e) -> {
                            // Update the UI when conflict computations finish.
                            WidgetUtils.asyncExec(() -> {
                                if (!WidgetUtils.isDisposed(this)) {
                                    if (e != null) {
                                        if (!(e instanceof OperationCancelledException))
                                            MessageDialogs.showError(getShell(), "Error", e);
                                    } else {
                                        conflictCache.put(syncJob);
                                        conflictsPanel.showResults(syncJob, firstElement);
                                    }
                                    updateButtons();
                                }
                            });
                            return null;
                        }), getShell());
                    }
                }
            }
            updateButtons();
        });

        final Menu menu = new Menu(historyTable);
        menu.addMenuListener(new HistoryMenuListener(this, menu));

        final ShortcutTable shortcuts = new ShortcutTable();

        shortcuts.bindingFor(ActionIds.MAIN_MENU_VIEW_REFRESH_VIEW)
                .enabledWhen(() -> refreshItem.getEnabled())
                .onTrigger(this::onRefresh);

        // Key code 13 is Enter on a table row, and it triggers a restore. The restore can throw
        // StoreException, so it is wrapped to show an error dialog.
        shortcuts.bindingUnmodified(13)
                .enabledWhen(() -> restoreItem.getEnabled())
                .onTrigger(() -> ShellTask.runWithErrorDialog(() -> onRestoreDocuments(), getShell()));

        shortcuts.bindingFor(ActionIds.GENERAL_REMOVE_ITEM)
                .enabledWhen(() -> removeItem.getEnabled())
                .onTrigger(this::onRemoveSelected);

        // MOD2 is Shift. Key 127 is Delete, so Shift+Delete empties the whole history, as the
        // emptyItem button does.
        shortcuts.bindingForKey(SWT.MOD2, 127)
                .enabledWhen(() -> emptyItem.getEnabled())
                .onTrigger(this::onEmptyHistory);

        KeyListeners.attach(historyTable, shortcuts);

        // Attach the context menu and set the input.
        historyTable.setMenu(menu);
        // The viewer holds the live entries list as its input. reloadEntries changes that list in
        // place and then refreshes, so the list must never be replaced by a new one.
        tableViewer.setInput(entries);

        reloadEntries();
    }

    /**
     * Clicking a new column sorts it in the first direction. Clicking the same column again steps
     * through the directions. When the cycle comes back to direction 0, the sort is removed and
     * rows return to store order.
     */
    void sortByColumn(TableViewerColumn column, Comparator comparator) {
        final TableColumn column1 = column.getColumn();
        if (column1 != this.sortColumn) {
            this.historyTable.setSortDirection(WidgetUtils.toSortDirection(128));
            this.historyTable.setSortColumn(column1);
            this.tableViewer.setComparator(new ComparatorSorter(this, comparator));
            this.sortColumn = column1;
        } else {
            final int direction = WidgetUtils.nextSortDirection(WidgetUtils.toSortDirection(this.historyTable.getSortDirection()));
            this.historyTable.setSortDirection(WidgetUtils.toSortDirection(direction));
            if (this.historyTable.getSortDirection() == WidgetUtils.toSortDirection(0)) {
                this.historyTable.setSortColumn(null);
                this.tableViewer.setComparator(null);
                this.sortColumn = null;
            }
        }
        this.tableViewer.refresh();
    }

    /**
     * Creates the TabFolder that is to contain the details of the selected {@link HistoryRow step}.
     *
     * @param parent handle holder of a {@link GaltaTorTab tab}.
     */
    private void createDetailsPane(Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());
        composite.setLayout(LayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).create());

        this.tabFolder = WidgetUtils.createTabFolder(composite);
        this.tabFolder.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());
        this.tabFolder.addSelectionListener(new ApplyRowActionListener(this));

        this.documentsPane = new ActionPreviewPanel(this.tabFolder, SWT.NONE, this.connection, this.databaseName, this.historyService, this.collectionName, this.getTabItem());
        // Both sub-tabs feed the shared cache, so conflicts computed in either one serve the other
        // and the restore flow.
        this.documentsPane.addCompletionListener(o -> conflictCache.put((SyncJob) o));

        this.conflictsPane = new RestoreConflictsPanel(this.tabFolder, SWT.NONE, this.connection, this.databaseName, this.collectionName, this.getTabItem());
        this.conflictsPane.addCompletionListener(o -> conflictCache.put((SyncJob) o));
        this.conflictsPane.addStopListener(() -> updateButtons());
    }

    // Reload data in the currently visible active pane
    private void refreshActivePane() {
        final Control control = this.tabFolder.getSelection().getControl();
        if (control instanceof ActionPreviewPanel)
            ((ActionPreviewPanel) control).reloadContent();
        else if (control instanceof RestoreConflictsPanel)
            ((RestoreConflictsPanel) control).reloadContent();
    }

    // Helper method for updating the state of our buttons.
    final void updateButtons() {
        // Nothing can start while a restore is running, including Refresh, because reloading or
        // removing entries would change rows the restore is using. Empty history needs rows but no
        // selection. Restore and remove need both.
        final boolean empty = entries.isEmpty();
        final boolean hasSelection = !tableViewer.getSelection().isEmpty();
        final boolean restoreRunning = restoreRunner != null && restoreRunner.isRunning();
        restoreItem.setEnabled(!empty && hasSelection && !restoreRunning);
        removeItem.setEnabled(!empty && hasSelection && !restoreRunning);
        emptyItem.setEnabled(!empty && !restoreRunning);
        refreshItem.setEnabled(!restoreRunning);
    }

    // Reads capture entries from the local store and updates the UI
    private void reloadEntries() {
        // The list is cleared before loading. If loading fails, the table shows whatever was read
        // before the failure, possibly nothing, and the error is shown later on the UI thread.
        this.entries.clear();
        try {
            for (final CaptureRecord record : (List<CaptureRecord>) historyService.listSuccessfulActions(collectionName))
                this.entries.add(new HistoryRow(this, record));
        } catch (StoreException ex) {
            WidgetUtils.asyncExec(() -> MessageDialogs.showError(getShell(), "Error", ex));
        }

        // The refresh is posted asynchronously, so callers that call updateButtons right after
        // this still see the previous table selection.
        WidgetUtils.asyncExec(() -> {
            if (!WidgetUtils.isDisposed(this)) {
                tableViewer.refresh();
                updateButtons();
            }
        });
    }

    // Remove specific audit entry from the collection history.
    private void removeEntry(final NanoTimeId timestamp) {
        try {
            this.historyService.deleteAction(collectionName, timestamp);
        } catch (StoreException ex) {
            WidgetUtils.asyncExec(() -> MessageDialogs.showError(getShell(), "Error", ex));
        }
        // The entries are reloaded even when the delete failed, so the table always matches what
        // the store holds.
        reloadEntries();
    }

    /**
     * Method listens for the Refresh related events.
     */
    final void onRefresh() {
        reloadEntries();
        final Control control = this.tabFolder.getSelection().getControl();
        if (control instanceof ActionPreviewPanel)
            ((ActionPreviewPanel) control).reloadContent();
        else if (control instanceof RestoreConflictsPanel)
            ((RestoreConflictsPanel) control).reloadContent();

        // discard the cached conflict results
        this.conflictCache.clear();
    }

    /**
     * A listener for 'Remove from History' operation.
     */
    final void onRemoveSelected() {
        if (isDeleteInProgress()) {
            showOperationBusy();
            return;
        }
        if (!MessageDialogs.confirmDestructive(
                getShell(),
                "Remove from history",
                "This action will permanently delete the selected history entry.\n\nAre you sure you want to proceed?")
        ) {
            return;
        }
        final TableItem[] selection = historyTable.getSelection();
        if (selection.length == 0) {
            return;
        }
        // Only the first selected row is removed, even if several are selected. removeEntry
        // already reloads, so the reload on the next line reads the store a second time.
        removeEntry(((HistoryRow) selection[0].getData()).item.getActionKind());
        reloadEntries();
        refreshActivePane();
    }

    /**
     * A listener for the 'Empty History' operation.
     */
    final void onEmptyHistory() {
        if (isDeleteInProgress()) {
            showOperationBusy();
            return;
        }
        if (!MessageDialogs.confirmDestructive(getShell(), "Empty history for this collection", "Are you sure you want to permanently clear all history items for this collection?\n\nThis action cannot be undone.")) {
            return;
        }
        // The store is cleared only when the table shows entries. The confirmation dialog still
        // appears for an empty history.
        if (!entries.isEmpty())
            ShellTask.runWithErrorDialog(() -> historyService.dropCollection(collectionName), getShell());

        reloadEntries();
        refreshActivePane();
        updateButtons();
    }

    /**
     * A task for 'Restore Documents' operation.
     */
    final void onRestoreDocuments() throws StoreException {
        if (isDeleteInProgress()) {
            showOperationBusy();
            return;
        }

        // getSelectedEntry returns null when nothing is selected. This method relies on the
        // restore button and the Enter shortcut, which are enabled only when a row is selected.
        final HistoryRow row = getSelectedEntry();
        final long count = row.item.getCount();
        if (!MessageDialogs.confirmWithPreferenceKey(getShell(), "Restore documents", "This will restore " + count + ' ' + BinaryTypeNames.pluralize("document", count) + ".\n\nWould you like to continue?", "ddr_restore_documents"))
            return;

        UsageTracker.INSTANCE.logGaltaTorRestoreOperationInit(count);

        // Source and target point at the same connection, database and collection, and both use
        // empty "{}" values. The comparison checks the collection's current state against the
        // recorded action itself, not against another collection.
        final CollectionConfig sourceConfig = new CollectionConfig(connection.getConnectionId(), this.databaseName, this.getCollectionName(), "{}", "{}");
        final CollectionConfig targetConfig = new CollectionConfig(connection.getConnectionId(), this.databaseName, this.collectionName, "{}", "{}");
        final ComparisonConfig comparisonConfig = new ComparisonConfig(sourceConfig, targetConfig, true, new MatchRuleList(), FieldFilterMode.ALL_FIELDS, new MatchRuleList(), new MatchRuleList());

        // This is the shared success tail for every restore path. It is posted to the UI thread
        // and skipped if the tab is already disposed, because the restore future can finish after
        // the tab closes.
        final Runnable runnable = () -> WidgetUtils.asyncExec(() -> {
            if (!WidgetUtils.isDisposed(this)) {
                this.tabFolder.setEnabled(true);
                this.restoreProgressDialog.close();
                refreshActivePane();
            }
        });

        // This is the shared failure tail. The dialog is closed before any error is shown, and an
        // error whose cause is OperationCancelledException stays silent, because the user asked
        // for the cancel.
        final Consumer<Throwable> consumer = e -> WidgetUtils.asyncExec(() -> {
            if (!WidgetUtils.isDisposed(this)) {
                this.tabFolder.setEnabled(true);
                this.restoreProgressDialog.close(); //So the dialog won't remain open on error.

                if (!(e.getCause() instanceof OperationCancelledException))
                    MessageDialogs.showErrorWithMessage(getShell(), "Operation failure.", "Document restore process failed.", e);
            }
        });

        final NanoTimeId actionId = row.item.getActionKind();
        final ActionType actionType = row.item.getChangeLocator();

        // A row whose conflicts were never computed runs a sync job first. Its diff decides the
        // path: an empty diff restores straight away, while a non-empty one needs the user to
        // confirm in the comparison dialog.
        if (row.conflictState == ConflictState.NOT_DEFINED) { //recompute conflicts if they were not yet discovered
            this.tabFolder.setEnabled(false);
            showRestoreProgress();

            final SyncJob syncJob = new SyncJobBuilder().withTarget(comparisonConfig).withConnection(connection).withSource(actionId).withAction(actionType).build();
            this.restoreTask = new SyncRunner(syncJob);

            // This callback does not run on the UI thread, so every widget access inside it goes
            // through asyncExec. The job is cached, so the Conflicts sub-tab can show it later
            // without computing it again.
            this.restoreTask.runAll().thenAccept(job -> {
                // Resulted diff of the SyncTask. Empty for delete/empty
                final HistoryModel diff = job.getDiff();
                this.conflictCache.put(job);

                if (!diff.isEmpty()) { //if there are any differences to be removed
                    WidgetUtils.asyncExec(() -> {
                        // The comparison dialog opens only while this tab's folder is visible.
                        // Otherwise the restore is parked on restoreRunner as deferred, together
                        // with everything needed to resume it, and continues once the tab is
                        // shown.
                        if (getTabItem().getTabFolder().isVisible()) { // if this tab is visible
                            final CollectionComparisonDialog dialog = new CollectionComparisonDialog(getShell(), getCollectionName(), connection, sourceConfig, targetConfig, job, getTabItem());
                            // Return code 0 means the user accepted the resolution. Any other
                            // result ends the flow and re-enables the tab. In that case the
                            // history entry is kept, because removeEntry runs only after a
                            // successful restore.
                            if (dialog.open() == 0) { //users confirm that the changes are acceptable and clicks OK
                                restoreRunner.restoreResolved(actionType, actionId, dialog.getResolution(), dialog.getSelectedDocuments(), dialog.getOverwrites(), dialog.getSkippedIds(), dialog.getRestoreOptions()).thenAccept(v -> { // call restore operation
                                    removeEntry(actionId);
                                    runnable.run();
                                }).exceptionally(e -> {consumer.accept(e); return null;});
                            } else {
                                this.tabFolder.setEnabled(true);
                                this.restoreProgressDialog.close();
                            }
                        } else { //the tab is not visible, so the restore waits for it
                            final ListenerContext listenerContext = new ListenerContext(this, sourceConfig, targetConfig, comparisonConfig, diff, runnable, consumer, actionId, actionType);
                            this.restoreRunner.setDeferred(true);
                            this.restoreRunner.setListenerContext(listenerContext);
                        }
                    });
                } else {
                    this.restoreRunner.restore(actionId, actionType).thenAccept(v -> {
                        removeEntry(actionId);
                        runnable.run();
                    }).exceptionally(e -> {consumer.accept(e); return null;});
                }
            }).exceptionally(e -> {consumer.accept(e); return null;});
        } else if (row.conflictState == ConflictState.NO_CONFLICTS) { //these operations do not require additional input or data loss confirmation
            this.tabFolder.setEnabled(false);
            showRestoreProgress();

            this.restoreRunner.restore(actionId, actionType).thenAccept(v -> {
                removeEntry(actionId);
                runnable.run();
            }).exceptionally(e -> {consumer.accept(e); return null;});

        } else if (row.conflictState == ConflictState.CONFLICTS_EXIST) { //and these definitively need a dialog.
            // A CONFLICTS_EXIST row relies on the cached sync job. The cache is emptied by
            // onRefresh and is keyed by the action id, so a miss means the row's conflict data is
            // stale. The user is sent to refresh instead of restoring against nothing.
            final Optional<SyncJob> optional = this.conflictCache.find(actionId);
            if (optional.isEmpty()) {
                MessageDialogs.showWarning(getShell(), "Stale data", "Current conflict resolution info is stale. You need to refresh it.");
                return;
            }

            final SyncJob syncJob = optional.get();
            final CollectionComparisonDialog dialog = new CollectionComparisonDialog(getShell(), getCollectionName(), connection, sourceConfig, targetConfig, syncJob, getTabItem());
            if (dialog.open() == 0) {
                this.tabFolder.setEnabled(false);
                showRestoreProgress();
                //same operation as the one up above in the chain
                this.restoreRunner.restoreResolved(actionType, actionId, dialog.getResolution(), dialog.getSelectedDocuments(), dialog.getOverwrites(), dialog.getSkippedIds(), dialog.getRestoreOptions()).thenAccept(v -> {
                    removeEntry(actionId);
                    runnable.run();
                }).exceptionally(e -> {consumer.accept(e); return null;});
            }
        }

        // This runs right after the restore has been started, not when it finishes. Buttons update
        // here so they reflect restoreRunner.isRunning() while the restore is in flight.
        updateButtons();
    }

    private void showRestoreProgress() {
        this.restoreProgressDialog = new ProgressDialog(sashForm.getParent());
        this.restoreProgressDialog.setMessage("Documents restoring");
        // Interrupting keeps the documents restored so far and keeps the history entry. Only the
        // sync job, if still running, and the runner are stopped.
        this.restoreProgressDialog.setCancelListener(event -> {
            if (MessageDialogs.confirmAction(getShell(),
                    "Interrupt restore operation",
                    "Interrupting the document restore operation will stop the running task. The documents that have\n" +
                            "already been restored will not be rolled back, and the Collection History entry will be kept.\n\n" +
                            "Do you want to interrupt anyway?", "Interrupt")) {
                if (this.restoreTask != null && !this.restoreTask.isIdle())
                    this.restoreTask.cancel();
                this.restoreRunner.stop();

                this.tabFolder.setEnabled(true);
                this.restoreProgressDialog.close();
                updateButtons();
            }
        });
    }

    /**
     * The check is by collection name only, so a delete running on a collection with the same name
     * in another database also blocks these actions.
     */
    private boolean isDeleteInProgress() {
        return CaptureExecutor.isCollectionActive(this.collectionName);
    }

    private void showOperationBusy() {
        MessageDialogs.showWarning(getShell(), "Operation Error", "Current operation can not be executed, because of ongoing 'delete' operation from the collection '" + this.collectionName + "'");
    }

    private HistoryRow getSelectedEntry() {
        final TableItem[] selection = historyTable.getSelection();
        if (selection.length == 0)
            return null;

        return (HistoryRow) selection[0].getData();
    }

    /**
     * Initializes a tab item
     *
     * @param tab A {@link AppTabItem tab Item} associated with this {@link GaltaTorTab tab}.
     * @param sessionContext A session connection holder for quick access to the {@link Connection2 connection-related} information.
     * @param connection A reference to MongoDB connection.
     * @param databaseName A name of a database for this {@link GaltaTorTab tab}.
     */
    private void initialize(
            final AppTabItem tab,
            final SessionContext sessionContext,
            final Connection2 connection,
            final String databaseName
    ) throws TimeoutException, StoreException {

        tab.setControl(this);
        // the title the tab keeps when updateTitle() titles it again
        setTitle("Collection History");
        tab.setText("Collection History");
        // attach listener to the tab item.
        tab.addDisposeListener(new DisposeCleanupListener(this));

        // update tab state.
        updateTabState();

        // subscribe the tab to collection changes in the tree
        AppWindow.getInstance().getTreeWrapper().addCollectionListener(this);
        // The tree keeps a reference to this tab, so the listener is removed when the tab is
        // disposed to avoid notifying a dead widget.
        addDisposeListener(event -> AppWindow.getInstance().getTreeWrapper().removeCollectionListener(this));

        // The history store is keyed by connection and database, and its access waits at most 3
        // seconds. A timeout comes out of the constructor as TimeoutException.
        this.historyService = new EncryptedStore(new DatabaseKeyBuilder(getConnection(), databaseName), 3L, TimeUnit.SECONDS);
        this.restoreRunner = new RestoreRunner(this, sessionContext, connection, databaseName);

        final Composite composite = new Composite(this, 0);
        composite.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());

        createFilterBar(composite);

        WidgetUtils.createSeparator(composite);

        sashForm = new SashLayout(composite, SWT.VERTICAL);
        sashForm.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 4).grab(true, true).build());
        sashForm.setSashWidth(WidgetUtils.scale(8));

        // Container for HistoryRow table and the buttons
        Composite composite2 = new Composite(sashForm, SWT.NONE);
        composite2.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());
        composite2.setLayout(LayoutBuilder.swtDefaults().extendedMargins(8, 8, 0, 0).create());

        // create the toolbar in the GUI.
        createToolbar(composite2);

        // add the history table.
        createHistoryTable(composite2);

        // build the details pane.
        createDetailsPane(sashForm);
        // The table and the details pane each start with half of the vertical space.
        sashForm.setWeights(new int[]{50, 50});

        getCollectionNameTab().addSelectionListener(new CollectionRetrieveListener(this, connection));

        // The history view replaces any message screen as the stack layout's visible child. This
        // is how reload() swaps the session-restore message for the live view.
        stackLayout.topControl = composite;
        layout(true, true);

        updateTitle();
    }

    /**
     * Shows a message that Collection History is not available for shared connections.
     */
    private void showSharedConnectionMessage() {
        Composite messageContainer = new Composite(this, SWT.NONE);
        // Create the layout.
        Layout messageLayout = LayoutBuilder.fillDefaults().create();
        messageContainer.setLayout(messageLayout);
        messageContainer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // Empty spacer before the message.
        new Label(messageContainer, SWT.NONE).setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Info icon for the message.
        Label label0 = new Label(messageContainer, SWT.NONE);
        label0.setImage(IconRegistry2.getIcon(IconKey.Info));
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(label0);
        // Message about the situation.
        final String message = "Collection History is not available for shared connections.";
        Label label1 = new Label(messageContainer, SWT.WRAP);
        label1.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        label1.setAlignment(SWT.CENTER);
        label1.setText(message);
        label1.pack();

        messageContainer.layout();

        // use the stack layout to show the 'message' composite.
        stackLayout.topControl = messageContainer;

        // Empty spacer after the message.
        new Label(messageContainer, SWT.NONE).setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    private void showSessionRestoreMessage() {
        final Composite messageContainer = new Composite(this, SWT.NONE);
        messageContainer.setLayout(LayoutBuilder.fillDefaults().create());
        messageContainer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        new Label(messageContainer, SWT.NONE).setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label label0 = new Label(messageContainer, SWT.NONE);
        label0.setImage(IconRegistry2.getIcon(IconKey.Info));
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(label0);

        final String message = "Session restore did not save the results of the current Collection History as the original data set may be "
                + "too large or outdated. You may reload this Collection History again to display updated results.";
        final Label label1 = new Label(messageContainer, SWT.WRAP);
        label1.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        label1.setAlignment(SWT.CENTER);
        label1.setText(message);
        label1.pack();

        reloadButton = new Button(messageContainer, SWT.PUSH);
        reloadButton.setLayoutData(GridDataBuilder.create().grab(true, false).setAlignment(SWT.CENTER, SWT.CENTER).build());
        reloadButton.setText("Reload Collection History");
        reloadButton.setEnabled(true);

        reloadButton.addSelectionListener(new OpenHistoryListener(this));

        messageContainer.layout();

        this.stackLayout.topControl = messageContainer;

        new Label(messageContainer, SWT.NONE).setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /**
     * Builds the history view once the MongoDB connection is available.
     */
    final void reload() throws TimeoutException, StoreException, IllegalStateException {
        if (this.connection == null)
            throw new IllegalStateException("Mongo connection is not ready yet.");
        // reload builds a second copy of the view on top of the existing message composite. The
        // stack layout then shows only the new one.
        initialize(getTabItem(), sessionContext, this.connection, this.databaseName);
    }

    private Map toMap() {
        final Map map = new LinkedHashMap();
        map.put("databaseName", this.databaseName);
        map.put("collectionName", this.collectionName);
        // A tab saved without a connection is recorded as not shared, so on restore it shows the
        // session-restore message rather than the shared-connection one.
        map.put("isConnectionShared", this.connection != null ? GaltaTorUtil.isSharedConnection(this.connection.getConnectionId()) : false);
        return map;
    }

    /** The tab's own values, saved by saveState as one map under "GaltaTorTabState". */
    private static Map savedState(final BaseTabDescriptor descriptor) {
        final Object state = descriptor.get("GaltaTorTabState");
        return state instanceof Map ? (Map) state : new LinkedHashMap();
    }

    private Connection2 resolveConnection(final BaseTabDescriptor descriptor, final String key) {
        // The id is stored by saveState as a UUID string, so a missing key fails here before any
        // lookup. A connection that no longer exists closes the tab and yields null.
        final UUID uuid = UUID.fromString((String) descriptor.get(key));
        final Connection2 found = AppWindow.getInstance().getConnectionApp().findConnection(uuid);
        if (found != null)
            return found;
        this.closeTab();
        return null;
    }

    /**
     * Class constructor restoring the tab from a saved state.
     */
    GaltaTorTab(GaltaTorTabProvider descriptor, StateStore properties) throws StoreException, TimeoutException {
        // Restore path: this builds only the message screen (session-restore or shared-connection
        // text), never the history table. The connection is not known yet, so it is looked up by
        // id afterwards and the user rebuilds the view with the reload button.
        this((Composite) properties.get("parent"), (AppTabItem) properties.get("tabItem"), AppWindow.getInstance().getConnectionApp(), (String) savedState(descriptor).get("databaseName"), (String) savedState(descriptor).get("collectionName"), (boolean) savedState(descriptor).getOrDefault("isConnectionShared", false));
        // The lookup is deferred with runLater because resolveConnection may call closeTab, which
        // should not run while this tab is still being constructed. Until it runs, connection
        // stays null, and reload() refuses to build the view.
        this.runLater(() -> {
            connection = this.resolveConnection(descriptor, "sourceConnectionId");
        });
        layout(true, true);
    }
}
