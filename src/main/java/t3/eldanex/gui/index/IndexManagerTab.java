/*
 * Shows the indexes of one MongoDB collection in a five-column JFace tree and lets the user add,
 * edit, drop, hide, inspect, copy and paste them. refreshTree loads index statistics through
 * indexService into an IndexNode array that becomes the viewer input, then puts back the expanded
 * rows and the selection by index name. Separately, loadIndexes starts a schema scan whose result
 * arrives in schemaScanDone and is kept in schemaDocument for the index dialogs. Changes run
 * through AsyncTasks, and events on the shared IndexChangeNotifier make each listening tab refresh
 * its tree or its Paste button. saveState writes the tab into an IndexManagerTabFactory; the
 * factory constructor rebuilds the tab without a connection and calls reloadState once
 * reconnecting finishes.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionPanel;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.index2.IndexDialogContext;
import t3.eldanex.gui.index.options.IndexRules;
import t3.eldanex.gui.index.tree.IndexAction;
import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.tree.IndexSelection;
import t3.eldanex.gui.index.tree.IndexTreeContentProvider;
import t3.utils.CollationException;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.IndexNames;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import t3.utils.TabContent;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.scanner.IndexLoaderImpl;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tree.CollectionInfo;
import t3.utils.properties.AppSettings;
import t3.utils.schema.SchemaScanner;
import t3.utils.schema.SchemaScanListener;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.ResultTab;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Implements SchemaScanListener so the scan started in loadIndexes can call back into
 * schemaScanDone; ResultTab and TabContent are served through getSavedState, refresh, showHelp and
 * isSearchable.
 */
public final class IndexManagerTab extends BaseTab implements TabContent, SchemaScanListener,ResultTab {


    /**
     * Static, so one popup menu is shared by every open index tab; showContextMenu disposes the
     * previous one before storing a new one.
     */
    private static Menu contextMenu;
    /**
     * Appended to every scanned schema as a field of type ALL_TEXT_FIELDS, so the index dialogs
     * can offer a wildcard key next to the real fields.
     */
    public static final String WILDCARD_FIELD="$** (all fields)";
    /**
     * Passed to the schema scan in loadIndexes as its page size.
     */
    public static final int PAGE_SIZE = 100;

    final AppWindow appWindow = AppWindow.getInstance();
    final ClientHandle parentTab;
    /**
     * Not final: the restore constructor leaves it null, and it is filled later by the reconnect
     * callback or by initializeConnection.
     */
    Connection2 connection;
    final String database;
    final String collection;

    /**
     * The index the tab was opened for. postCreate selects it, getColor uses it as an extra color
     * key, and saveState writes it (or an empty string).
     */
    private final String originalIndexName;
    /**
     * Set from the tree by updateSelection and by refreshTree when a row's name matches; the
     * buttons, the dialogs and the drop, copy and hide actions all read it.
     */
    IndexNode selectedIndex;

    /*
     * GUI controls
     */
    private final CollectionPanel collectionPanel;
    /**
     * True only when the connected server reports version 4.4 or newer; refreshSupportsHidden
     * recomputes it, and updateButtons uses it to gate the Hide button.
     */
    boolean supportsHidden;
    private ToolItem refreshItem;
    private ToolItem addItem, dropItem, editItem, detailsItem, hideItem;
    private ToolItem hideInfoItem;
    /**
     * Copy and Paste exist only when the COPY_INDEX license check passes in createToolBar,
     * otherwise they stay null; updatePasteEnabled and updateButtons guard them with
     * WidgetUtils.isDisposed.
     */
    ToolItem copyItem;
    ToolItem pasteItem;
    /**
     * Starts empty and is replaced on the UI thread by schemaScanDone. A dialog opened before the
     * scan ends receives the empty document.
     */
    private DocumentField schemaDocument =new DocumentField();

    /**
     * Scans collection documents to build the schema; onAddIndex and onEditIndex open their
     * dialogs only while it reports isEnabled.
     */
    private final SchemaScanner indexLoader = new IndexLoaderImpl();
    /**
     * Never assigned in this class; buildIndex cancels it when it is set.
     */
    Timer timer;

    Tree tree;
    TreeViewer treeViewer;
    private final TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
    /**
     * Holds index names (Strings), not nodes. Every refresh creates new IndexNode objects, so
     * expansion is matched by name after setInput.
     */
    private List expandedElements = new ArrayList();
    /**
     * Kept in a field so that dispose removes the very instance the constructor registered with
     * the notifier.
     */
    private final Consumer indexEventListener = (Consumer<IndexEvent>)this::onIndexEvent;

    final IndexManager indexService = new IndexManager();

    IndexManagerPanel statusBar;

    /**
     * Filled from the notifier query in the constructor, or from saved state when restoring; it is
     * written back by saveState.
     */
    private boolean isTimeSeries = false;
    /**
     * Set by the restore constructor; initializeConnection acts only while it is true and the
     * connection is still missing.
     */
    private boolean restoring = false;
    /**
     * Expanded index names and the selected name read from saved state; reloadState applies them
     * once a connection exists.
     */
    private List savedExpandedElements = new ArrayList();
    private String savedSelectedIndex;


    /**
     * The constructor only builds widgets; postCreate then fills the tree and selects
     * originalIndexName. The tree has to exist before refreshTree can show anything.
     */
    public static IndexManagerTab create(Composite folder, Connection2 connection, String database, String collection, String originalIndexName) {
        final IndexManagerTab tab = new IndexManagerTab(folder, connection, database, collection, originalIndexName);
        tab.postCreate();
        return tab;
    }

    /**
     * Restores a saved tab. The connection is passed as null, so the main constructor skips the
     * time-series query, and any refreshTree call returns before loading statistics.
     */
    public IndexManagerTab(final IndexManagerTabFactory factory, final StateStore stateStore) {
        this(stateStore.getValue("parent"), null,
                factory.get("database"),
                factory.get("collection"),
                factory.get("originalIndexName"));
        markRestoring();

        savedExpandedElements = factory.get("expandedElements");
        savedSelectedIndex = factory.get("selectedIndex");
        // Overwrites the false left by the connectionless constructor with the saved flag.
        isTimeSeries = factory.get("isTimeSeriesCollection");
        restoring = true;

        // After reconnecting, the parent is redrawn, and runWhenReady defers the real restore. At
        // that point the connection is rebuilt, handed to the collection panel, and reloadState
        // fills the tab.
        reconnect(factory, opened -> {

            getParent().redraw();
            runWhenReady(() -> {
                connection = restoreConnection(factory);
                collectionPanel.setConnection(connection);
                reloadState();
            });
        });
    }

    private static final String IndexManagerTab = "IndexManagerTab";


    /**
     * The order matters: supportsHidden must be current before refreshTree reaches updateButtons;
     * the tree is then filled with the saved selection, and the schema scan starts only after
     * that.
     */
    private void reloadState() {
        refreshSupportsHidden();
        refreshTree(savedSelectedIndex);
        loadIndexes(database, collection);

        // Runs only when saved expansion names exist. They replace expandedElements and are
        // reapplied to the tree's data.
        if (CollectionUtils.isNotEmpty(savedExpandedElements)) {
            expandedElements = savedExpandedElements;
            restoreExpandedElements((IndexNode[])treeViewer.getTree().getData());
        }

        // check if there is anything in the clipboard
        updatePasteEnabled();
    }

    /**
     * Builds the collection header, starts the schema scan, then creates the toolbar, tree and
     * status bar. The tree is left empty; create/postCreate or reloadState fill it.
     */
    public IndexManagerTab(final Composite parent, final Connection2 connection, final String database, final String collection, final String originalIndexName) {
        super(parent, SWT.NONE, connection);
        // The parent must be a ClientHandle, otherwise this cast throws; parentTab later provides
        // the shell for the drop confirmation.
        parentTab = (ClientHandle)parent;

        this.connection = connection;
        this.database = database;
        this.collection = collection;

        setLayout(LayoutBuilder.create().build());

        /* Collection panel */
        final Composite upperPanel = new Composite(this, SWT.NONE);
        upperPanel.setLayout(LayoutBuilder.create().margins(8, 8, 5, 5).build());
        upperPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The header panel names the collection and carries the label Indexes; the restore path
        // swaps in the reconnected connection later.
        collectionPanel = CollectionPanel.create(upperPanel, connection, database, collection, NodeKind.COLLECTION, Optional.of("Indexes"));
        collectionPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        WidgetUtils.applyTheme(this);

        // Computed before the widgets exist so the first updateButtons sees the server's
        // hidden-index support.
        refreshSupportsHidden();
        this.originalIndexName = originalIndexName;
        // Starts the schema scan before the tree exists; its result is applied later through
        // asyncExec in schemaScanDone.
        loadIndexes(database, collection);
        createContents(this);


        // Skipped while restoring, because no connection exists yet; the saved flag supplies the
        // value instead.
        if (null != connection) {
            isTimeSeries = indexService.isTimeSeries(connection, database,
                    collection);
        }

        // The notifier is a singleton, so this tab also receives events fired by other index tabs.
        IndexChangeNotifier.getInstance().addListener(indexEventListener );
        updatePasteEnabled();


    }

    /**
     * Both branches need a connection, database and collection, so a tab still waiting to restore
     * ignores events. A copy anywhere re-evaluates this tab's Paste button, and a time-series
     * change reloads the tree while keeping the current selection.
     */
    private void onIndexEvent(final IndexEvent event) {
        // enable paste if needed
        if (IndexEvent.INDEX_COPIED.equals(event)
                && null != connection && null != database && null != collection) {
            updatePasteEnabled();
        }

        // Refresh index tree
        if (IndexEvent.TIMESERIES_INDEX_MODIFIED.equals(event)
                && null != connection && null != database && null != collection) {
            refreshTree(null != selectedIndex ? selectedIndex.getName() :null);
        }
    }

    /**
     * Paste becomes enabled only when the main window's clipboard holds at least one index and the
     * tab is writable. When the clipboard is null or empty, the item keeps whatever state it had.
     */
    final void updatePasteEnabled() {
        if (!WidgetUtils.isDisposed(pasteItem)) {
            boolean pasteEnabled = false;
            if (null != appWindow.getTreeWrapper().getClipboard() && CollectionUtils.isNotEmpty(appWindow.getTreeWrapper().getClipboard().getIndexes())) {
                if (CollectionUtils.isNotEmpty(appWindow.getTreeWrapper().getClipboard().getIndexes())) {
                    pasteEnabled = !isReadOnly();
                }
                pasteItem.setEnabled(pasteEnabled);
            }
        }
    }

    /**
     * Version check that sets supportsHidden; with no connection the feature is treated as
     * unsupported.
     */
    private void refreshSupportsHidden() {
        if (connection != null) {
            supportsHidden = connection.isAtLeast(ServerVersion.of(4, 4));
        } else {
            supportsHidden = false;
        }
    }

    private void createContents(final Composite parent) {
        createToolBar(parent);

        final Composite main = new Composite(parent, SWT.NONE);
        main.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        main.setLayout(LayoutBuilder.create().margins(8, 8, 0, 8).build());

        // The header order must match createTree, which reads the entries by position 0 to 4.
        final List columns = Arrays.asList(new String[]{"Name", "Type", "Properties", "Size", "Usage"});
        createTree(main, columns);

        statusBar = new IndexManagerPanel(main);
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    /**
     * Returns null while no connection exists. Otherwise it looks up the color under the database,
     * a system or regular collection prefix, the collection and Indexes, and adds
     * originalIndexName as a further key when it is not blank.
     */
    @Override
    public Color getColor() {
        if (getConnection() == null) {
            return null;
        }

        final String prefix = Connection2.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections";

        if (StringUtils.isBlank(originalIndexName)) {
            return getConnection().getColors().getColor(database, prefix, collection, "Indexes");
        } else {
            return getConnection().getColors().getColor(database, prefix, collection, "Indexes", originalIndexName);
        }
    }

    /**
     * Creates the toolbar: Refresh, then Add, Drop, Edit, Details and the Hide check item with its
     * info tip, then Copy and Paste when licensed. Every item except Refresh and Add starts
     * disabled until updateButtons runs.
     */
    private void createToolBar(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        container.setLayout(LayoutBuilder.create().spacing(8, 5).build());

        final ToolBar toolBar = (ToolBar)WidgetFactory2.TOOL_BAR.create(container);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconRegistry2.getImage(IconKey.Refresh));

        ShortcutUtils.bindToolTip(refreshItem, "Refresh", ActionIds.INDEX_REFRESH, "");
        refreshItem.addSelectionListener(new NameSelectionListener(this));

        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(IconRegistry2.getImage(IconKey.Add));
        addItem.setText("Add index");
        addItem.setToolTipText("Add a new index");
        addItem.addSelectionListener(new PasteIndexListener(this));

        dropItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        dropItem.setImage(IconRegistry2.getImage(IconKey.Delete));
        dropItem.setText("Drop index");

        ShortcutUtils.bindToolTip(dropItem, "Drop the selected index", ActionIds.INDEX_DROP, "");
        dropItem.setEnabled(false);

        dropItem.addSelectionListener(new RefreshListener(this));

        editItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        editItem.setImage(IconRegistry2.getImage(IconKey.Edit));
        editItem.setText("Edit index");
        editItem.setEnabled(false);

        ShortcutUtils.bindToolTip(editItem, "Edit the selected index", ActionIds.INDEX_EDIT, "");
        editItem.addSelectionListener(new DropIndexListener(this));

        detailsItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        detailsItem.setImage(IconRegistry2.getImage(IconKey.ViewDetails));
        detailsItem.setText("View details");
        detailsItem.setEnabled(false);

        ShortcutUtils.bindToolTip(detailsItem, "View the selected index details", ActionIds.INDEX_VIEW_DETAILS, "");
        detailsItem.addSelectionListener(new ExpandAllListener(this));

        // A CHECK item, so its pressed state mirrors whether the selected index is hidden;
        // updateButtons sets that state.
        hideItem = new ToolItem(toolBar, SWT.CHECK);
        hideItem.setImage(IconRegistry2.getImage(IconKey.HidePassword));
        hideItem.setText("Hide index");
        hideItem.setEnabled(false);
        hideItem.setToolTipText("Hide/Unhide the selected index");
        hideItem.addSelectionListener(new HideListener(this));

        /*
         * Info label
         */
        hideInfoItem = WidgetUtils.addInfoItem(toolBar, "A hidden index is not visible to the query planner but it is kept updated.\n"
                + "\nGood to evaluate the impact of dropping an index without actually dropping it. If the impact is negative, the index can be unhidden instead of having to recreate it."
                        + "\n\nThe support of hidden index is from MongoDB 4.4.",
                        300);
        hideInfoItem.setEnabled(false);

        // Copy and Paste are created only for a COPY_INDEX license, and the copy and paste
        // shortcuts in createAccelerators are gated the same way.
        if (LicenseChecker.isLicensed(getShell(),
                LicenseFeature.COPY_INDEX)) {
            // Separator
            new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

            copyItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
            copyItem.setImage(IconRegistry2.getImage(IconKey.Copy));
            copyItem.setText("Copy");

            ShortcutUtils.bindToolTip(copyItem, "Copy index", ActionIds.INDEX_COPY, "");
            copyItem.addSelectionListener(new AddIndexListener(this));

            pasteItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
            pasteItem.setImage(IconRegistry2.getImage(IconKey.Paste));
            pasteItem.setText("Paste");
            pasteItem.setEnabled(false);

            ShortcutUtils.bindToolTip(pasteItem, "Paste index", ActionIds.INDEX_PASTE, "");
            pasteItem.addSelectionListener(new CollapseAllListener(this));
        }
    }


    /**
     * Does nothing unless the collection still has an index with the node's name. It clears any
     * saved draft, applies the action through the collection info, and refreshes: a time-series
     * collection fires an event to every listening tab, including this one via onIndexEvent, while
     * other collections refresh this tree directly. It then reloads the collection in the
     * background, logging any error.
     */
    void buildIndex(final IndexNode indexNode, final IndexAction indexAction, final String newName) {

        if (indexService.hasIndex(connection, database, collection, indexNode.getName())) {
            IndexConfigManager.getInstance().delete(connection, database, collection);

            final CollectionInfo collectionInfo = appWindow.getConnectionApp().findCollectionInfo(connection, database, collection);
            if (null != collectionInfo) {
                indexService.applyIndexOperation(collectionInfo, indexNode.getIndexInfo(), indexAction, newName);
            }

            // Time  series collection
            if (null != collectionInfo && collectionInfo.isTimeSeries()) {
                IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                refreshTree(indexNode.getName());

            }

            statusBar.setStatus("Index built successfully", ProgressStatus.SUCCESS);

            if (null != timer) {
                timer.cancel();
            }

            // The reload is asynchronous; its callback only logs a non-null Throwable and does not
            // touch the tab.
            connection.reloadCollection(database, collection, Connection2.isSystemCollection(database, collection), (Consumer<Throwable>) e -> { if (e != null) Logger.error(e); });
        }
    }


    /**
     * Refresh is disabled while statistics load on the calling thread, and re-enabled on every
     * exit after the disposed check. A null selectionName falls back to the current selection. The
     * refresh shortcut passes an empty string instead, which skips that fallback and, in the
     * normal case, matches no row.
     */
    public void refreshTree(final String selectionName) {
        if (isDisposed()) {
            return;
        }

        refreshItem.setEnabled(false);

        String localSelectionName = selectionName;

        // A restored tab has no connection yet, so it returns here without loading statistics.
        if (null == connection ||  null == database || null == collection) {
            refreshItem.setEnabled(true);
            return;
        }


        if (localSelectionName == null && null != selectedIndex ) {
            localSelectionName = selectedIndex.getName();
        }

        List indexStats = indexService.loadIndexStats(connection, database, collection);


        // Widget may have been disposed here.
        if (!WidgetUtils.isDisposed(tree) && treeViewer != null && indexStats != null) {

            // Accumulated as a double from each top-level node's size; for example, two indexes of
            // 8192 and 4096 bytes give 12288.0 for the status bar.
            Number totalSize = 0;
            IndexNode[] indexNodes = (IndexNode[])indexStats.toArray(new IndexNode[0]);


            // Expansion has to be recorded before setInput, because setInput replaces every node
            // and would drop the open rows.
            saveExpandedElements();

            treeViewer.setInput(indexNodes);
            restoreExpandedElements(indexNodes);

            // Only top-level items are walked, so key rows count neither toward the size nor
            // toward the index count. The name matching the requested selection becomes both the
            // tree selection and selectedIndex.
            for (TreeItem treeItem : tree.getItems()) {
                IndexNode indexNode = (IndexNode)treeItem.getData();
                totalSize = totalSize.doubleValue() + indexNode.getSize().doubleValue();
                if (indexNode.getName().equals(localSelectionName)) {
                    tree.setSelection(treeItem);
                    selectedIndex = indexNode;
                }
            }

            updateButtons();
            // The count is the number of top-level rows, that is, indexes, not key rows.
            statusBar.showCount(Integer.valueOf(tree.getItems().length), totalSize);
            statusBar.showEmpty();

            refreshItem.setEnabled(true);
            return;
        }

        refreshItem.setEnabled(true);
    }

    /**
     * Replaces the list with the names of the currently expanded IndexNode rows; any expanded
     * element that is not an IndexNode is skipped.
     */
    final void saveExpandedElements() {

        expandedElements = new ArrayList();
        Object[] objArray = treeViewer.getExpandedElements();
        for (Object obj : objArray) {
            if (obj instanceof IndexNode) {
                IndexNode indexNode = (IndexNode)obj;
                expandedElements.add(indexNode.getName());
            }

        }
    }

    /**
     * Expands every node whose name is among the saved names and refreshes the viewer; with no
     * saved names, expansion is left alone.
     */
    private void restoreExpandedElements(final IndexNode[] indexNodes) {
        if (CollectionUtils.isEmpty(expandedElements)) {
            return;
        }

        List treeElements = new ArrayList();
        for (IndexNode indexNode : indexNodes) {
            if (expandedElements.contains(indexNode.getName())) {
                treeElements.add(indexNode);
            }
        }

        treeViewer.setExpandedElements(treeElements.toArray());
        treeViewer.refresh();
    }

    /**
     * Acts only for a restored tab whose connection is still null. It takes the base tab's
     * connection and runs the same restore as the reconnect callback; restoring stays true
     * afterwards.
     */
    public void initializeConnection() {
        if (null == connection && restoring) {
            connection = getConnection();
            reloadState();
        }
    }

    /**
     * Add stays disabled while the dialog is prepared. If onIndexCreateError saved a draft for
     * this collection, the user is asked: closing the question (-1) aborts, "Yes" (0) reopens the
     * draft and removes the saved copy, "No" (1) removes it and starts a new index.
     */
    public void onAddIndex() {
        addItem.setEnabled(false);
        UsageTracker.INSTANCE.logIndexAdd();

        WidgetUtils.runLater(() -> {
            statusBar.showEmpty();

            IndexNode indexNode = new IndexNode();
            IndexNode temp = IndexConfigManager.getInstance().load(connection, database, collection);

            boolean restore = false;

            if (null != temp) {
                String[] buttons = {"Yes, continue", "No, create new index"};

                int answer = MessageDialogs.ask(getShell(), "Unsuccessful index creation was detected", "MongoDB did not create the last index you were working on. Do you want to continue working on that index?", 5, buttons,
                        0);

                if (answer == -1) {
                    addItem.setEnabled(true);
                    return;
                }

                if (answer == 0) {
                    restore = true;
                    indexNode = temp;
                    IndexConfigManager.getInstance().delete(connection, database, collection);
                } else if (answer == 1) {
                    IndexConfigManager.getInstance().delete(connection, database, collection);
                }
            }

            if (indexLoader.isEnabled()) {
                // The first flag is true for a new index, and restore tells the dialog whether it
                // received a saved draft; the schema offers field names for the keys.
                final IndexDialogContext context = new IndexDialogContext(true, false, connection.getServerVersion(), schemaDocument, "", restore);

                new IndexDialog(getShell(), indexNode, context, (Consumer<IndexSelection>) this::onCreateIndexDone, null).open();
            }
            addItem.setEnabled(true);
        });
    }

    /**
     * Edit is refused for the _id index and when nothing is selected. The dialog receives
     * onToggleHidden, so hiding can be switched from inside it as well as from the toolbar.
     */
    public void onEditIndex() {
        editItem.setEnabled(false);

        if (IndexRules.isIdIndex(selectedIndex)) {
            return;
        }

        if (null == selectedIndex) {
            return;
        }

        UsageTracker.INSTANCE.logIndexModify();

        statusBar.showEmpty();

        WidgetUtils.runLater(() -> {

            if (indexLoader.isEnabled()) {
                // The first flag is false for an existing index, and its current name is passed so
                // the dialog knows which index it is editing.
                final IndexDialogContext context = new IndexDialogContext(false, false, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false);

                new IndexDialog(getShell(), selectedIndex, context, (Consumer<IndexSelection>) this::onCreateIndexDone, (Consumer<IndexNode>) this::onToggleHidden).open();
            }

            editItem.setEnabled(true);
        });
    }

    /**
     * Opened from the Details button, its shortcut and a double click. A fresh dialog is built
     * each time in view-only mode (second flag true), with no callbacks, and flagged when the
     * index type is Clustered.
     */
    public void onViewDetails() {
        detailsItem.setEnabled(false);
        UsageTracker.INSTANCE.logIndexOpen();
        statusBar.showEmpty();

        if (null == selectedIndex) {
            return;
        }

        // Create the dialog again each time
        final IndexDialogContext context = new IndexDialogContext(false, true, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false, selectedIndex.getType().equals("Clustered"));

        final IndexDialog dlg = new IndexDialog(getShell(), selectedIndex, context, null, null);
        dlg.open();
        detailsItem.setEnabled(true);
    }

    /**
     * Rechecks the license with the user, then passes the collection's current index names to the
     * main window's paste along with the target database and collection.
     */
    final void onPasteIndex() {
        // check valid license
        if (!LicenseChecker.checkLicense(getShell(), LicenseFeature.COPY_INDEX)) {
            return;
        }

        final List theIndexNames = indexService.listIndexNames(connection, database, collection);

        appWindow.getTreeWrapper().pasteIndexes(connection, database, collection, theIndexNames);
    }

    /**
     * Edit, drop and paste shortcuts are active only on writable tabs; copy and paste are bound
     * only with a COPY_INDEX license. Refresh passes an empty string when nothing is selected.
     */
    protected ShortcutTable createAccelerators() {
        final ShortcutTable local_acc = new ShortcutTable();
        local_acc.bindingFor(ActionIds.INDEX_EDIT).enabledWhen(() -> !isReadOnly()).perform(this::onEditIndex);

        local_acc.bindingFor(ActionIds.INDEX_DROP).enabledWhen(() -> !isReadOnly()).perform(this::onDropIndex);

        local_acc.bindingFor(ActionIds.INDEX_VIEW_DETAILS).perform(this::onViewDetails);

        if (LicenseChecker.isLicensed(getShell(),
                LicenseFeature.COPY_INDEX)) {
            local_acc.bindingFor(ActionIds.INDEX_COPY).perform(this::onCopyIndex);
            local_acc.bindingFor(ActionIds.INDEX_PASTE).enabledWhen(() -> !isReadOnly()).perform(this::onPasteIndex);
        }

        local_acc.bindingFor(ActionIds.INDEX_REFRESH).perform(() -> refreshTree(null != selectedIndex ? selectedIndex.getName() : ""));

        return local_acc;
    }

    /**
     * A right click (button 3) first moves selectedIndex to the clicked row and then builds the
     * menu; a double click opens details for the row just selected. Every column header also gets
     * a sort listener that receives this tab.
     */
    private void createTree(final Composite parent, final List columns) {
        final Composite container = new Composite(parent, SWT.BORDER);
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        tree = (Tree)WidgetFactory2.TREE.create(container);
        if (Platform.isWindows()) {
            tree.setLinesVisible(false);
        }
        tree.addSelectionListener(new CopyIndexListener(this));
        tree.addListener(SWT.MouseDown, event -> {
            if (event.button == 3) {
                updateSelection();
                showContextMenu();
            }
        });

        tree.addListener(SWT.MouseDoubleClick, event -> {
            updateSelection();
            onViewDetails();
        });

        TreeColumn colName = new TreeColumn(tree, SWT.NONE);
        colName.setText((String)columns.get(0));
        colName.addSelectionListener(new HeaderSortListener(this, colName));

        TreeColumn colType = new TreeColumn(tree, SWT.NONE);
        colType.setText((String)columns.get(1));
        colType.addSelectionListener(new ColumnSortListener(this, colType));

        TreeColumn colProps = new TreeColumn(tree, SWT.NONE);
        colProps.setText((String)columns.get(2));
        colProps.addSelectionListener(new PropertiesSortListener(this, colProps));

        TreeColumn colSize = new TreeColumn(tree, SWT.NONE);
        colSize.setText((String)columns.get(3));
        colSize.addSelectionListener(new SizeColumnSorter(this, colSize));

        TreeColumn colUsage = new TreeColumn(tree, SWT.NONE);
        colUsage.setText((String)columns.get(4));
        colUsage.addSelectionListener(new ColumnHeaderSortListener(this, colUsage));

        treeViewer = new TreeViewer(tree);
        treeViewer.setAutoExpandLevel(0);
        treeViewer.addTreeListener(new TreeExpansionRefresher(this));

        TreeViewerColumn nameViewerColumn = new TreeViewerColumn(treeViewer, colName);
        nameViewerColumn.setLabelProvider(new NameLabelProvider(this));

        TreeViewerColumn typeViewerColumn = new TreeViewerColumn(treeViewer, colType);
        typeViewerColumn.setLabelProvider(new TypeLabelProvider(this));

        TreeViewerColumn propsViewerColumn = new TreeViewerColumn(treeViewer, colProps);
        propsViewerColumn.setLabelProvider(new IndexLabelProvider(this));

        TreeViewerColumn sizeViewerColumn = new TreeViewerColumn(treeViewer, colSize);
        sizeViewerColumn.setLabelProvider(new SizeLabelProvider(this));

        TreeViewerColumn usageViewerColumn = new TreeViewerColumn(treeViewer, colUsage);
        ColumnViewerToolTipSupport.enableFor(usageViewerColumn.getViewer());
        usageViewerColumn.setLabelProvider(new StatsLabelProvider(this));

        // Equal weights of 30 give each of the five columns a fifth of the container width.
        treeColumnLayout.setColumnData(colName, new ColumnWeightData(30));
        treeColumnLayout.setColumnData(colType, new ColumnWeightData(30));
        treeColumnLayout.setColumnData(colProps, new ColumnWeightData(30));
        treeColumnLayout.setColumnData(colSize, new ColumnWeightData(30));
        treeColumnLayout.setColumnData(colUsage, new ColumnWeightData(30));
        container.setLayout(treeColumnLayout);

        treeViewer.setContentProvider(new IndexTreeContentProvider());
        // The comparator receives all five columns, so it can sort by whichever one is the tree's
        // current sort column.
        treeViewer.setComparator(new IndexTreeComparator(this, colName, colType, colProps, colSize, colUsage));

        // Attaches the shortcuts from createAccelerators to the tree, so they work while the tree
        // has focus.
        KeyListeners.attach(tree, createAccelerators());

    }

    /**
     * Clicking a new column sorts it ascending; clicking the same column again flips the
     * direction. Clicking Size three times gives UP, DOWN, UP, and each click refreshes the viewer
     * so the comparator runs again.
     */
    public void onColumnSort(TreeColumn column) {
        if (tree.getSortColumn() != column) {
            tree.setSortColumn(column);
            tree.setSortDirection(SWT.UP);
        } else if (tree.getSortDirection() == SWT.UP) {
            tree.setSortDirection(SWT.DOWN);
        } else {
            tree.setSortDirection(SWT.UP);
        }
        treeViewer.refresh();
    }

    /**
     * The scan limit comes from the connection's settings, or from the global settings while no
     * connection exists yet. Passing this routes the result to schemaScanDone.
     */
    public void loadIndexes(String database, String collection) {

        int maxDocumentsToScan;

        if (connection != null) {
            maxDocumentsToScan = connection.getSettings().getMaxDocumentsToScan();
        } else {
            maxDocumentsToScan = AppSettings.getInstance().getMaxDocumentsToScan();
        }

        indexLoader.scan(connection, database, collection, maxDocumentsToScan, false, this, PAGE_SIZE);
    }

    /**
     * Only a single selected row counts. A key row (one with a parent item) selects its parent
     * index, so clicking any line of an index targets that index.
     */
    final void updateSelection() {
        if (tree.getSelection().length == 1) {
            TreeItem selected = tree.getSelection()[0];
            if (null == selected.getParentItem()) {
                selectedIndex = (IndexNode)selected.getData();
            } else if (null != selected.getParentItem()) {
                IndexNode indexNode = (IndexNode)selected.getParentItem().getData();
                selectedIndex = indexNode;
            }
        }

        if (null != selectedIndex) {
            updateButtons();
        }
    }

    /**
     * The scan may finish on another thread; asyncExec moves the wildcard append and the
     * schemaDocument swap onto the display thread.
     */
    @Override
    public void schemaScanDone(DocumentField documentField, boolean truncated) {
        if (isDisposed()) {
            return;
        }

        this.getDisplay().asyncExec(() -> {
            documentField.append(new DocumentField2 (WILDCARD_FIELD, FieldType.ALL_TEXT_FIELDS));
            schemaDocument = documentField;
        });
    }


    // ========================== Buttons
    // ==================================//

    private void updateButtons() {
        boolean isSelection = hasSingleSelection();
        boolean isReadOnly = isReadOnly();
        boolean isIdSelected = isSelection && IndexRules.isIdIndex(selectedIndex);
        boolean enableEdit = isSelection && !isIdSelected && !isReadOnly;

        addItem.setEnabled(!isReadOnly);
        dropItem.setEnabled(enableEdit);
        detailsItem.setEnabled(isSelection);
        dropItem.setEnabled(enableEdit);
        editItem.setEnabled(enableEdit);

        final boolean enableHide = enableEdit && supportsHidden;

        hideItem.setEnabled(enableHide);
        hideInfoItem.setEnabled(enableHide);

        // The isSelection guard keeps selectedIndex from being read when nothing is selected;
        // otherwise the check state shows the index's hidden flag.
        hideItem.setSelection(isSelection && selectedIndex.getIndexInfo().isHidden());

        // If Copy menu enabled
        if (!WidgetUtils.isDisposed(copyItem)) {
            copyItem.setEnabled(isSelection && !isIdSelected);
        }

        updateActions();
    }

    /**
     * True only for exactly one selected row together with a known selectedIndex.
     */
    private boolean hasSingleSelection() {
        return tree.getSelection().length == 1 && selectedIndex != null;
    }

    /**
     * Drop stays disabled until the user cancels. Answer 0 is "Drop Index"; any other answer,
     * including closing the question, cancels.
     */
    public void onDropIndex() {

        dropItem.setEnabled(false);
        UsageTracker.INSTANCE.logIndexDrop();

        if (selectedIndex == null) {
            return;
        }

        statusBar.showEmpty();

        WidgetUtils.runLater(() -> {

            final int answer = MessageDialogs.ask(parentTab.getShell(), "Drop Index", "Drop index " + selectedIndex.getName() + " ?\n\nThis operation cannot be undone.", 3, new String[]{"&Drop Index", "&Cancel"}, 0);

            if (answer != 0) {
                dropItem.setEnabled(true);
                return;
            }

            // Clears the key rows under the dropped index's item before the background delete, so
            // the tree does not keep showing its keys.
            for (TreeItem item : tree.getItems()) {
                if (((IndexNode)item.getData()).equals(selectedIndex)) {
                    item.removeAll();
                    tree.redraw();
                }
            }

            // DeleteIndexTask runs in the background, with ApplyIndexChangesTask given to
            // AsyncTasks as its third argument.
            AsyncTasks.startTask(new DeleteIndexTask(this), null,
                    new ApplyIndexChangesTask(this));
        });
    }

    /**
     * After a failed create, the collection node is refreshed and the dialog's node is saved as a
     * draft. The next onAddIndex finds that draft and offers to continue it, and the error is
     * shown last.
     */
    void onIndexCreateError(final Throwable throwable, final IndexNode indexNode) {

        if (isDisposed()) {
            return;
        }

        final CollectionInfo collectionInfo = appWindow.getConnectionApp().findCollectionInfo(connection, database, collection);

        indexService.refreshNode(collectionInfo);

        IndexConfigManager.getInstance().save(indexNode, connection, database, collection);

        MessageDialogs.showError(getShell(), "Index creation error", throwable);
    }

    /**
     * When the index options carry no name, one is built from the keys. If toIndexOptions throws a
     * collation error, the error is reported, the node is saved for a later retry and nothing is
     * created.
     */
    private void onCreateIndexDone(final IndexSelection indexSelection) {
        // The selection's label is passed on as propertyName, and its selected flag says whether
        // the node came from a saved draft.
        final IndexNode indexNode = indexSelection.getNode();
        final String propertyName = indexSelection.getLabel();
        final boolean restore = indexSelection.isSelected();

        if (null == indexNode) {
            return;
        }

        final Document keys = DocumentConverter.toDocument(indexNode.getIndexInfo()
                .getKeys());

        IndexOptions options = null;

        try {
            options = indexNode.getIndexInfo().toIndexOptions();
        } catch (CollationException e) {
            onIndexCreateError(e, indexNode);
            return;
        }

        if (null != options && null == options.getName()) {
            options.name(IndexNames.fromKeys(keys));
        }

        // Index name
        final String indexName = options.getName();

        // Creation runs through AsyncTasks. The error handler gets the node, name and flags so a
        // failure can reach onIndexCreateError and be saved as a draft.
        AsyncTasks.startTask(new IndexCreateTask(this, restore, propertyName, indexName, keys,options), null, new IndexCreateErrorHandler(this,
                indexNode, indexName, restore, propertyName));
    }

    /**
     * Do the actual work to copy index.
     */
    final void onCopyIndex() {
        // check valid license
        if (!LicenseChecker.checkLicense(getShell(), LicenseFeature.COPY_INDEX)) {
            return;
        }

        if (null == selectedIndex || IndexRules.isIdIndex(selectedIndex)) {
            return;
        }

        appWindow.getTreeWrapper().copyIndex(connection, database, collection, selectedIndex.getName());

        IndexChangeNotifier.getInstance().fire(IndexEvent.INDEX_COPIED);
    }

    /**
     * The requested state is the inverse of the current one: an index with hidden false yields
     * isHidden true and is logged as a hide.
     */
    void onToggleHidden(final IndexNode indexNode) {
        hideItem.setEnabled(false);

        if (null == indexNode) {
            return;
        }

        boolean isHidden = !indexNode.getIndexInfo().isHidden();
        if (isHidden) {
            UsageTracker.INSTANCE.logIndexHide();
        } else {
            UsageTracker.INSTANCE.logIndexUnHide();
        }

        // ApplyIndexTask receives the requested hidden state, and HideIndexTask is given as
        // AsyncTasks' third argument.
        AsyncTasks.startTask(new ApplyIndexTask(this, indexNode,
                isHidden), null , new HideIndexTask(this, indexNode));
    }

    /*
     * On right mouse button click in the index list show the context menu
     */
    private void showContextMenu() {
        setFocus();

        if (!WidgetUtils.isDisposed(contextMenu)) {
            contextMenu.dispose();
        }

        contextMenu = createContextMenu();
    }

    /*
     * Creates the context menu for the index list
     */
    public Menu createContextMenu() {
        final Menu menu = new Menu(tree.getShell(), SWT.POP_UP);

        tree.addDisposeListener(event -> menu.dispose());

        tree.setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, menu));

        menu.setVisible(true);

        return menu;
    }

    /*
     * Given a menu, dispose of all menu children
     */
    static void disposeMenuItems(final Menu menu) {
        if (!WidgetUtils.isDisposed(menu)) {
            final MenuItem[] items = menu.getItems();

            for (final MenuItem item : items) {
                item.dispose();
            }
        }
    }

    /**
     * Wraps a Runnable as a context-menu item that ignores the selection event and just runs it.
     */
    final ContextMenuItem createMenuItem(Menu menu, String name, Runnable runnable) {
        return ContextMenuItem.create(name, menu, event -> {
            runnable.run();
        });
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    /**
     * Removing the listener first stops the notifier from calling into a disposed tab.
     */
    @Override
    public void dispose() {
        IndexChangeNotifier.getInstance().removeListener(indexEventListener );
        super.dispose();
    }

    /**
     * Fills the tree of a tab just created, selecting the index it was opened for.
     */
    final void postCreate() {
        refreshTree(originalIndexName);
    }

    /** Lays the tab out again after rows were expanded or collapsed. */
    final void refreshState() {
        layout(true, true);
    }

    /** Same as refreshTree, under the name the main window uses. */
    public void refreshIndexes(final String selectionName) {
        refreshTree(selectionName);
    }

    /** Shows every index with its key rows. */
    public void showTreeView() {
        // Recording the expanded names right away lets the next refreshTree keep every index open.
        treeViewer.expandAll();
        saveExpandedElements();
    }

    /** Shows one row per index. */
    public void showTableView() {
        // Recording right after collapsing clears the saved names, so refreshTree keeps the flat
        // view.
        treeViewer.collapseAll();
        saveExpandedElements();
    }

    public IndexManagerPanel getStatusBar() {
        return statusBar;
    }

    @Override
    public void showHelp() {
        HelpUtils.showHelp(getHelpParent(), HelpTopics.INDEX_MANAGER,
                Connection2.describeDatabase(getConnection(), database).getString(),
                Connection2.describeCollection(getConnection(), database, collection).getString());
    }

    /**
     * Runs only when the tab is marked dirty; after the default refresh, the main window updates
     * its entry for this collection.
     */
    @Override
    public void refresh() {
        // Do nothing if not changed
        if (!isDirty()) {
            return;
        }

        TabContent.super.refresh();
        appWindow.updateCollection(getConnection(), getDatabaseName(), getCollectionName());
    }

    /*
     * Return the state to be saved for this tab
     */
    public final IndexManagerTabFactory saveState() {
        final IndexManagerTabFactory stf = new IndexManagerTabFactory();
        saveBaseState(stf);

        final String origIndexName = null != originalIndexName ? originalIndexName : "";
        stf.put("database", database);
        stf.put("collection", collection);
        stf.put("originalIndexName", origIndexName);
        stf.put("selectedIndex", null != selectedIndex ? selectedIndex.getName() : origIndexName);
        stf.put("expandedElements", null != expandedElements ? expandedElements
                : Collections.emptyList());
        stf.put("isTimeSeriesCollection", isTimeSeries);

        saveIndexPanelState(stf);

        return stf;
    }

    private void saveIndexPanelState(IndexManagerTabFactory stf) {
        stf.savePanel(collectionPanel);
    }

    @Override
    public BaseTabDescriptor getSavedState() {
        return saveState();
    }

}
