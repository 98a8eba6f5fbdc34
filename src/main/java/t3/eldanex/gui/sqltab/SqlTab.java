/*
 * Builds and drives an SWT tab where the user writes SQL against a MongoDB database and sees the
 * results. Across the top sit a collection breadcrumb and a toolbar; below them a vertical sash
 * holds the editor and a results folder with Result, SQL Query, Query Code and Explain tabs.
 * Running parses either the selection or the statement at the caret into a query kept in
 * currentResult. A find query runs on the UI thread in the documents view, while an aggregate runs
 * on a background thread and is shown once it finishes. The resultShown flag decides whether a
 * pending result still has to run, and the dirty and unsaved flags together with filePath and the
 * loaded saved item decide the tab title and how saving behaves.
 */
package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AbstractBreadcrumbHeader;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionPanel;
import app.eldanex.gui.LoadQueryItem;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.recent.StoreKind;
import t3.eldanex.gui.bookmarks.TabStore;
import t3.eldanex.gui.editing.DataResourceSaver;
import t3.eldanex.gui.editing.EditorController;
import t3.eldanex.gui.editing.QueryEditorTab;
import t3.eldanex.gui.intellishell.EditorToolbar;
import t3.eldanex.gui.scriptutil.ToolItemToggleUtils;
import t3.eldanex.gui.events.TreeChangeListener;
import t3.eldanex.gui.model.CollectionInfo;
import t3.eldanex.gui.querycode.StageNode;
import t3.eldanex.gui.querycode.QueryCodeView;
import t3.eldanex.gui.tour.SqlQueryTour;
import t3.eldanex.mongodb.sql.hints.HintDataSource;
import t3.eldanex.mongodb.sql.hints.HintProvider;
import t3.utils.Action;
import t3.utils.AppFeatureProvider;
import t3.utils.BinaryTypeNames;
import t3.utils.CurrentOpsQuery;
import t3.utils.HelpPage;
import t3.utils.HelpTopicProvider;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.NamedThread;
import t3.utils.Resources2;
import t3.utils.ScriptController;
import t3.utils.TabContent;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsResult;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.Exportable;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.explain.ResultProcessor;
import t3.utils.explain.ui.ExplainContext;
import t3.utils.explain.ui.ExplainPanel;
import dbtool.utils.export.ExportScope;
import t3.utils.files.ScriptFiles;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.FocusTraversable;
import t3.utils.gui.ResultsFolderProvider;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;
import t3.utils.parse.SyntaxException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.saved.ui.dialogs.BookmarkAction;
import t3.utils.querymanager.HistoryBookmarkManagerDialog;
import t3.utils.querymanager.ManagerTab;
import t3.utils.saved.ui.dialogs.QueryTabKind;
import t3.utils.saved.ui.dialogs.SaveChoiceDialog;
import t3.utils.saved.ui.dialogs.SaveResult;
import t3.utils.properties.AppSettings;
import t3.utils.properties.ChangeListener;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.accel.ActionIds;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.sql.parser.SqlNames;
import t3.utils.sql.parser.SqlScript;
import t3.utils.sql.parser.SqlStatement;
import t3.utils.sql.parser.errors.SqlQueryException;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabState;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.widgets.LoadingPanel;
import t3.utils.swt.SashLayout;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;

/**
 * Implements many callback interfaces so the main window, the script file helpers and the saved
 * query dialogs can drive the tab. New tabs come from the static create factory and restored tabs
 * from the package constructor that takes a SavedState, because the main constructor is private.
 */
public final class SqlTab extends BaseTab implements QueryEditorTab, TreeChangeListener, TabContent, ScriptController,
                                                     HelpTopicProvider, Exportable, FocusTraversable,
                                                     ResultsFolderProvider, AppFeatureProvider {

    /**
     * Prefix for the tab title.
     */
    private final String sqlPrefix = "SQL: ";

    /**
     * Assigned inside createResultsFolder, which also returns it, so it is the same folder that
     * the constructor stores in resultsFolder.
     */
    protected AggregationToolBar resultTabs;
    private CollectionPanel collectionPanel;
    /**
     * Static, so every SQL tab appends to the same history; runStatement adds each statement that
     * parses, and the history dialog reads from it.
     */
    private static SqlHistory queryHistory = SqlHistory.shared();
    /**
     * Store of saved SQL queries; isStoredItem checks by uuid whether an item is still in it, and
     * the load item and manager dialog read from it.
     */
    private final static ResourceRegistry savedQueryStore = ResourceRegistry.sqlStore;


    private ToolItem     newButton;
    ToolItem     saveButton;
    private ToolItem     historyButton;
    /**
     * Supplies the results context for both result views and is used to select the tree node and
     * re-enable global actions after an export.
     */
    final AppWindow appWindow;
    /**
     * Receives each new currentResult in executeQuery and shows the equivalent query code in the
     * language chosen on its selector.
     */
    QueryCodeView codeView;
    /**
     * The SQL input editor; sqlText is its underlying text widget, and most text handling goes
     * through that widget.
     */
    private EditorContext sqlEditor;
    private final AggregationToolBar resultsFolder;
    /**
     * Tab whose control is stackHost; executeQuery runs a new result at once only while this tab
     * is selected.
     */
    CTabItem         resultItem;
    private Composite stackHost;
    /**
     * Switches stackHost between docsView for find results, a LoadingPanel while an aggregate
     * runs, and loadingHost once the aggregate ends.
     */
    private StackLayout stackLayout;
    /**
     * Null until the first aggregate result arrives; showAggregateResults disposes it and builds a
     * new one for every aggregate result.
     */
    private       AggregateResultsView resultsView;
    private       DocsView             docsView;
    /**
     * Parent of the aggregate results view; it is raised on the stack when an aggregate run ends,
     * whether it succeeded, failed or was cancelled.
     */
    private Composite    loadingHost;
    /**
     * Read-only view that holds the text of the last statement run, shown in the SQL Query tab.
     */
    private EditorContext querySourceEditor;
    private CTabItem explainItem;
    ExplainPanel explainPanel;

    /**
     * Query of the last executed statement.
     */
    private PagedQuery         currentResult = null;
    /**
     * Start time of the latest aggregate run; the async callback reads this field rather than a
     * copy, so it holds the newest run's time.
     */
    private LocalDateTime runStartTime;
    /** Whether the current result has already been shown. */
    private boolean       resultShown;
    /**
     * Null while the tab is not tied to a file; getTabName, updateTitle, updateDirtyTitle and
     * isUnsaved all branch on it.
     */
    private String filePath = null;

    /**
     * Set through setDirty, which also refreshes the tab state on the UI thread.
     */
    private boolean dirty = false;

    /**
     * Set to true on every edit by the modify listener and cleared after a new script, a loaded
     * file or an applied saved item.
     */
    private boolean unsaved = false;

    /**
     * True after explainStatement and reset to false by runStatement.
     */
    boolean explainMode = false;

    /**
     * Becomes RESULTS_TAB when the results folder is activated and TOP_LEVEL_TAB when it is
     * deactivated, on file actions and on resetFocus; focus traversal and getVisibleResults depend
     * on it.
     */
    FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
    private StyledText       sqlText;

    private ToolItem         runButton;
    private ToolItem         explainButton;
    /**
     * Created in initAutoSuggest, and only when the editor toolbar is usable; each call syncs the
     * toggle item with autoProposals.
     */
    private Runnable         proposalRefresher;

    private HintProvider hintProvider;
    /**
     * Starts from the global setting, may be replaced by the restored state, and is flipped by
     * toggleAutoProposals.
     */
    private boolean          autoProposals;
    /**
     * Session behind the hint data source; its config follows connection and collection changes,
     * and executeQuery sets its current collection.
     */
    private SqlSession dbSession;
    private EditorToolbar settingsMenu;
    private final EditorController editorController;
    ToolBar toolBar;
    private Composite editorHost;
    private Composite resultsHost;

    private static final String TAB_ID = "SqlTab";

    /**
     * initialize must run after construction because it reads the collection panel that the
     * constructor builds; the restoring path skips it and takes title and help from saved state.
     */
    public static SqlTab create(final Composite parent, int style, final Connection2 connectionInfo, final String database,
                                final String collectionName, final AppWindow appWindow, final AppTabItem tabItem) {
        final SqlTab sqlTab = new SqlTab(parent, style, connectionInfo, database, collectionName, appWindow, tabItem, false);
        sqlTab.initialize();
        return sqlTab;
    }

    /**
     * Titles a new tab after its database and collection and points its help at SQL; a restored
     * tab gets both from its saved state instead.
     */
    private void initialize() {
        // Passes the selected collection, which may be null, so the label is either "SQL: " plus
        // the database label or that plus "." and the collection label.
        setTabLabel(getCollectionName());
        // The collection label is computed only when a collection is selected; otherwise null is
        // passed as the collection part of the help context.
        HelpUtils.setContext(getAppTabItem(), HelpTopics.SQL, Connection2.databaseLabel(getConnection(), getDatabaseName()).getString(),
                getCollectionName() == null ? null : Connection2.collectionLabel(getConnection(), getDatabaseName(), getCollectionName()).getString());
    }

    /**
     * The build order matters here: createTopBar creates collectionPanel, which
     * createHintDataSource then reads; hintProvider must exist before createEditor hands it to the
     * editor; and the toolbar buttons must exist before updateRunButtons runs.
     */
    private SqlTab(final Composite parent, int style, final Connection2 connectionInfo, final String database,
                   final String collectionName, final AppWindow appWindow, final AppTabItem tabItem, boolean isRestoring) {

        super (parent, style, connectionInfo);

        // database and appWindow must be non-null or construction fails at once; the restoring
        // constructor passes null as connectionInfo and sets the connection later.
        Preconditions.checkNotNull(database, "database");
        Preconditions.checkNotNull(appWindow, "app window");

        // Set before EditorController is built so the tab item already points at this control.
        tabItem.setControl(this);
        this.editorController = new EditorController(this, tabItem);
        // setTabLabel later reads this prefix back through getTitlePrefix.
        this.setTitlePrefix(this.sqlPrefix);
        this.appWindow = appWindow;

        autoProposals = AppSettings.getInstance().isAutoProposals();

        setLayout(LayoutBuilder.compact().toLayout());


        // Registers for tree rename and change events; the dispose listener removes it so the
        // window stops calling onRenamed and onChanged on a disposed tab.
        AppWindow.getInstance().getTreeListeners().add(this);
        addDisposeListener(e -> {
            AppWindow.getInstance().getTreeListeners().remove(this);
        });


        createTopBar(this, database, collectionName);
        WidgetUtils.addHorizontalLine(this);

        createToolBar(this);

        // Vertical sash with the editor on top and the results below; the children are added in
        // that order, and setWeights follows that order.
        SashLayout sashForm = new SashLayout(this, SWT.VERTICAL);
        sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).toGridData());

        // Must come after createTopBar because createHintDataSource reads the selected collection,
        // and before createEditor because the editor receives this provider.
        hintProvider = new HintProvider(createHintDataSource(), autoProposals);
        createEditor(sashForm, collectionName);


        resultsHost = new Composite(sashForm, SWT.NONE);
        resultsHost.setLayout(LayoutBuilder.compact().extendedMargins(8, 8, 0, 8).toLayout());
        resultsFolder = createResultsFolder(resultsHost);
        resultsFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).toGridData());
        resultsFolder.addSelectionListener(new ResultsFolderListener(this));

        // Weights 2 and 3 split the height 2 to 5 and 3 to 5, giving the editor 40 percent and the
        // results 60 percent.
        sashForm.setWeights(new int[]{2, 3});
        sashForm.setSashWidth(WidgetUtils.scale(8));

        // Focus is requested asynchronously so it lands after the widget tree has been built and
        // laid out.
        WidgetUtils.runAsync(sqlEditor, (Runnable) sqlEditor::setFocus);
        // createEditor may have set template text, which fired the modify listener and set
        // unsaved; this clears that flag so a fresh tab does not look edited.
        setUnsaved(false);

        updateRunButtons();

        // Reruns updateRunButtons when the shortcut settings change so the tooltips show the new
        // key bindings; runSync moves the work onto this widget's UI thread.
        ChangeListener settingsListener = changes -> WidgetUtils.runSync(
                this, (Runnable) () -> {
                    if (changes.contains("shortcutManager")) updateRunButtons();

                }
        );
        AppSettings.getInstance().addListener(settingsListener);
        // Removing the listener on dispose stops the global settings from calling into a disposed
        // tab.
        addDisposeListener(e -> AppSettings.getInstance().removeListener(settingsListener));
        tabItem.setShowClose(true);
        tabItem.setControl(this);

        registerTab();
        initEditorToolbar();
        // Only new tabs may start the feature tour; restored tabs pass true for isRestoring.
        if (!isRestoring) {
            showFeatureTour();
        }
    }

    /**
     * Shows the tour at most once: variant "A" skips it, and the counter is set to 1 before the
     * tour starts, so later tabs find 1 and return.
     */
    private void showFeatureTour() {
        if (AppSettings.getInstance().getVariant(ExperimentGroup.FeatureTour).equals("A")) {
            return;
        }
        if (AppSettings.getInstance().getCounters().getInt("feature_tour_sql_tab") == 1) {
            return;
        }

        AppSettings.getInstance().getCounters().putInt("feature_tour_sql_tab", 1);
        SqlQueryTour.create(getShell());
        SqlQueryTour.getInstance().showWelcomeStep();
        getShell().addControlListener(new TourResizeListener(this));

        // Registers five steps, 0 to 4; steps 1 to 3 highlight editorHost, toolBar and
        // resultsHost, and the welcome and final steps have no target control.
        SqlQueryTour.getInstance().addStep(0, () -> SqlQueryTour.getInstance().showWelcomeStep(), null);
        SqlQueryTour.getInstance().addStep(1, () -> SqlQueryTour.getInstance().showEditorStep(editorHost), editorHost);
        SqlQueryTour.getInstance().addStep(2, () -> SqlQueryTour.getInstance().showToolbarStep(toolBar), toolBar);
        SqlQueryTour.getInstance().addStep(3, () -> SqlQueryTour.getInstance().showResultsStep(resultsHost), resultsHost);
        SqlQueryTour.getInstance().addStep(4, () -> SqlQueryTour.getInstance().showFinalStep(), null);
    }


    /**
     * Builds the editor area, wires its change, modify, shortcut, selection and context-menu
     * listeners, and fills a template query when a collection is given.
     */
    private void createEditor(final Composite parent, final String collectionName) {
        Composite editorComposite = new Composite(parent, SWT.NONE);
        editorComposite.setLayout(LayoutBuilder.compact().margins(8, 0).toLayout());

        // Groups the editor and its toolbar; the feature tour highlights this host
        editorHost = new Composite(editorComposite, SWT.NONE);
        editorHost.setLayout(LayoutBuilder.compact().margins(1, 1).toLayout());
        editorHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).toGridData());
        editorHost.addPaintListener(e -> WidgetUtils.drawBottomAndRight(e.gc, editorHost));

        sqlEditor = new EditorContext(editorHost, SWT.NONE, EditorLanguage.SQL, 6, hintProvider);
        sqlEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).toGridData());
        // Registered on the editor as well as on its text widget below, so both layers get change
        // notifications.
        sqlEditor.addChangeListener(new EditorChangeListener(this));
        setWidgetKey(sqlEditor, "sqlEditor");

        settingsMenu = new EditorToolbar(editorHost, sqlEditor, 10);

        sqlText = sqlEditor.getViewer().getTextWidget();
        // Every edit marks the tab unsaved and refreshes the run and explain buttons.
        sqlText.addModifyListener(e -> {
            setUnsaved(true);
            updateRunButtons();
        });
        // Binds run, explain and new script to the text widget, so these keys act while the editor
        // has focus.
        ShortcutTable shortcuts = createShortcuts();
        ShortcutBinder.attachText(sqlText, shortcuts);
        sqlText.addSelectionListener(new TextSelectionListener(this));

        // Template example: collection "orders", if isPlainName accepts it, gives "select *\nfrom
        // orders;\n"; a name it rejects is wrapped, as in "[my orders]".
        if (!StringUtils.isBlank(collectionName)) {
            // Names that are not plain identifiers are wrapped in []
            String s = SqlNames.isPlainName(collectionName) ? collectionName : '[' + collectionName + ']';
            sqlText.setText("select *\nfrom " + s + ";\n");
            // Places the caret at offset 8, right after "select *", so the column list is where
            // typing starts.
            sqlText.setCaretOffset("select *".length());
        }

        Menu sqlContextMenu = sqlEditor.getContextMenu();
        // The listener gets the menu so it can fill it when the menu is shown.
        sqlContextMenu.addMenuListener(new ContextMenuListener(this, sqlContextMenu));
    }

    /**
     * Sets dbSession as a side effect and reads collectionPanel, so it depends on createTopBar
     * having run first; the session starts with null and is then configured from this tab's
     * connection, database and selected collection.
     */
    private HintDataSource createHintDataSource() {
        dbSession = new SqlSession(null);
        dbSession.setConfig(new SessionConfig(
                this.getConnection(),
                this.getDatabaseName(),
                this.collectionPanel.getSelectedCollection()
        ));

        return new HintDataSource(dbSession);
    }

    public CollectionPanel getCollectionPanel() {
        return collectionPanel;
    }

    /**
     * Reconfigures the existing session in place when there is one; otherwise builds a new data
     * source and provider and hands the provider to the editor.
     */
    public void updateHintSession() {
        if (dbSession != null) {
            dbSession.setConfig(new SessionConfig(
                    this.getConnection(),
                    this.getDatabaseName(),
                    this.collectionPanel.getSelectedCollection()
            ));
        } else {
            hintProvider = new HintProvider(createHintDataSource(), autoProposals);
            sqlEditor.setHintProvider(hintProvider);
        }

    }

    /**
     * Restores a query tab from a saved state.
     *
     * @param state      the state to restore from
     * @param storeState the associated store state
     */
    SqlTab(SavedState state, StateStore storeState) {
        // Passes null for the connection and true for isRestoring, so no tour appears; the
        // connection is restored at the end through restoreConnection.
        this((Composite) storeState.getValue("parent"), (int) state.get("style"), null,
             (String) state.get("connectionInfo.database"), (String) state.get("connectionInfo.collection"),
             (AppWindow) storeState.getValue("appWindow"), (AppTabItem) storeState.getValue("tabItem"),
             true);
        markRestored();
        // The results folder exists by now because the delegated constructor built it, so the
        // saved tab index can be selected.
        restoreResultsIndex(state);
        loadTabState(state);
        loadTitleState(state);

        // The saved flag overrides the global default only when the key is present in the state.
        if (state.get("showAutomaticProposals") != null) {
            autoProposals = (Boolean) state.get("showAutomaticProposals");
            hintProvider.setAutoActivation(autoProposals);
        }

        // Updates the toggle item to match the restored flag.
        proposalRefresher.run();

        // Once the connection is restored, the breadcrumb follows it, the parent is redrawn and
        // the hint session is pointed at the new connection.
        restoreConnection(state, (Consumer<Connection2>) connection -> {
            collectionPanel.updateConnection(connection);
            getParent().redraw();
            updateHintSession();
        });
    }

    /**
     * Builds a label such as "SQL: " plus the database label, adding "." and the collection label
     * only when the setting allows it and labelName is non-empty; the same text is used as the
     * tooltip.
     */
    @Override
    public void setTabLabel(String labelName) {

        AppTabItem tabItem = this.getAppTabItem();
        // Returns early once the tab item is gone, for example during disposal.
        if (WidgetUtils.isNullOrDisposed(tabItem)) {
            return;
        }

        StyledString stringText = new StyledString();
        stringText.append(this.getTitlePrefix());
        stringText.append(Connection2.databaseLabel(this.getConnection(), this.getDatabaseName()));

        if (AppSettings.getInstance().isShowCollectionInTitle() && !Strings.isNullOrEmpty(labelName)) {
            stringText.append(".");
            stringText.append(Connection2.collectionLabel(this.getConnection(), this.getDatabaseName(), labelName));

        }
        tabItem.setStyledText(stringText);
        tabItem.setStyledToolTip(stringText);


        this.refreshTitle();
    }

    /**
     * The collection panel built here is the source for getDatabaseName and getCollectionName for
     * the whole tab.
     */
    private void createTopBar(final Composite parent, final String database, final String collectionName) {

        Composite topBar = new Composite(parent, SWT.NONE);
        topBar.setLayout(LayoutBuilder.compact().extendedMargins(8, 8, 5, 5).toLayout());
        topBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).toGridData());

        collectionPanel = CollectionPanel.build(topBar, getConnection(), database, collectionName, NodeKind.COLLECTION, Optional.empty());
        collectionPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).toGridData());
    }

    /**
     * Builds the run and explain buttons, new, the load item and its menu, the save dropdown and,
     * when licensed, the history button.
     */
    private void createToolBar(Composite parent) {

        Composite buttonBar = new Composite(parent, SWT.NONE);
        buttonBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).toGridData());
        buttonBar.setLayout(LayoutBuilder.standard().numColumns(6).spacing(0, 0).margins(8, 5).toLayout());

        toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.newWidget(buttonBar);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).toGridData());

        runButton = new ToolItem(toolBar, SWT.PUSH);
        runButton.setText("Run statement");
        runButton.addSelectionListener(new RunListener(this));

        WidgetUtils.addSpacer(toolBar, 4);

        explainButton = new ToolItem(toolBar, SWT.PUSH);
        explainButton.setText("Explain statement");
        explainButton.addSelectionListener(new ExplainListener(this));

        WidgetUtils.addSeparator(toolBar);

        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setText("New");
        newButton.setImage(IconRegistry2.getIcon(IconKey.DocumentAdd));
        ShortcutUtils.setToolTip(newButton, "New query", ActionIds.SQL_NEW_SCRIPT);
        newButton.addSelectionListener(new NewScriptListener(this));
        WidgetUtils.addSpacer(toolBar, 4);

        // The menu's parent is the shell rather than this tab, so it is disposed explicitly with
        // the tab; it serves both the load dropdown and the save dropdown listener.
        Menu loadContextMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> loadContextMenu.dispose());
        WidgetUtils.setDropDownMenu(toolBar, loadContextMenu);

        loadContextMenu.addMenuListener(new LoadMenuListener(this, loadContextMenu));
        // The load item gets three callbacks: open the saved queries dialog, load a file, or apply
        // a recent item.
        new LoadQueryItem(toolBar, savedQueryStore, this::loadQuery,  this::loadFile, (Consumer<SqlItem>) this::applyRecentItem);

        boolean saved_queries_and_history = LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY);

        saveButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        // Without the saved queries feature the button is labelled "Save file" instead of "Save
        // query".
        saveButton.setText(saved_queries_and_history ? "Save query" : "Save file");
        saveButton.setImage(IconRegistry2.getIcon(IconKey.Save));
        saveButton.addSelectionListener(new SaveQueryListener(this, loadContextMenu));

        ShortcutUtils.setToolTip(saveButton, "Save the current query", ActionIds.MAIN_MENU_QUERY_SAVE_QUERY);

        // The history button is created only with the saved queries and history feature, so
        // historyButton stays null otherwise.
        if (LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            WidgetUtils.addSpacer(toolBar, 4);

            historyButton = new ToolItem(toolBar, SWT.NONE);
            historyButton.setImage(IconRegistry2.getIcon(IconKey.History));
            historyButton.setText("Query history");
            historyButton.setToolTipText("Search query history");
            historyButton.addSelectionListener(new HistoryListener(this));
        }

    }

    /**
     * Moves focus to the editor before applying, and records the item as loaded with saveLastUsed
     * set to true.
     */
    private void applyRecentItem(SqlItem item) {
        sqlText.setFocus();
        applyQuery(item, true);
    }

    /**
     * Adds nothing when the saved queries feature is not enabled.
     */
    final void addLoadQueryItem(Menu menu) {

        if (!LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Load query");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.Open));
        menuItem.addListener(SWT.Selection, e -> loadQuery());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    /**
     * Opens the saved queries dialog.
     */
    @Override
    public void loadQuery() {
        openSavedQueries();
    }

    private void addLoadFileItem(Menu menu) {

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Load file");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.OpenFile));
        menuItem.addListener(SWT.Selection, e -> loadFile());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * Opens a file chooser and if a file is selected loads it into the editor.
     */
    private void loadFile() {
        // Leaves without loading when the SQL feature check fails; the focus area is reset before
        // the tab is handed to ScriptFiles as its ScriptController.
        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SQL_QUERY)) {
            return;
        }
        focusArea = FocusArea.TOP_LEVEL_TAB;
        ScriptFiles.load(this);
    }

    final void addSaveQueryItem(Menu menu) {
        if (!LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Save query");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.Save));
        menuItem.addListener(SWT.Selection, e -> saveQuery());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_QUERY_SAVE_QUERY);
    }


    /**
     * Returns false without saving when the saved queries feature is off; otherwise it goes
     * through the same prompt as other save actions.
     */
    @Override
    public boolean saveQuery() {
        if (!LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return saveWithPrompt(BookmarkAction.QUERY_SAVE_BUTTON);
    }

    /**
     * When the loaded item is still in the store, the dialog's SAVE overwrites it, CANCEL returns
     * false and any other choice saves a new item; an item never loaded or since deleted is always
     * saved as new.
     */
    @Override
    public boolean saveWithPrompt(BookmarkAction actionName) {
        SqlItem currentQuery = currentQueryItem();
        if (currentQuery == null) {
            return false;
        }
        final SqlItem oldQuery = (SqlItem) editorController.getLoadedItem();
        if (isStoredItem(oldQuery)) {
            switch (SaveChoiceDialog.ask(getShell(), oldQuery.getTitle(), SqlItem.getTypeName())) {
                case CANCEL:
                    return false;
                case SAVE:
                    // The loaded item is passed first and the editor text second, so the new text
                    // takes over the stored item's uuid, name and description.
                    return updateSavedQuery(oldQuery, currentQuery, actionName);
                default:
                    return saveNewQuery(currentQuery, false, actionName);
            }
        } else {
            return saveNewQuery(currentQuery, false, actionName);
        }
    }

    final void addSaveQueryAsItem(Menu menu) {

        if (!LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Save query as");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.SaveAs));
        menuItem.addListener(SWT.Selection, e -> saveQueryAs());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_QUERY_SAVE_QUERY_AS);

    }

    /**
     * When the loaded item is still stored, its name and description become the defaults of the
     * copy, and isSaveAs is true only in that case.
     */
    @Override
    public boolean saveQueryAs() {

        if (!LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        SqlItem query = currentQueryItem();
        if (query == null) {
            return false;
        }
        SqlItem oldQuery = (SqlItem) editorController.getLoadedItem();
        if (isStoredItem(oldQuery)) {
            query.setDescription(oldQuery.getDescription());
            query.setName(oldQuery.getName());
        }
        return saveNewQuery(query, isStoredItem(oldQuery), BookmarkAction.QUERY_SAVE_AS_BUTTON);
    }

    /**
     * Returns true if the item is kept in the saved query store.
     */
    public boolean isStoredItem(SqlItem oldQuery) {
        return oldQuery != null && savedQueryStore.exists(oldQuery.getUuid());
    }

    final void addSaveFileItem(Menu menu) {

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Save file");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.SaveAsFile));
        menuItem.addListener(SWT.Selection, e -> saveFile());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_FILE_SAVE_FILE);
    }

    /**
     * Saves the script to its file.
     */
    final void saveFile() {

        // Resets the focus area, then hands this tab to ScriptFiles to write the script.
        focusArea = FocusArea.TOP_LEVEL_TAB;
        ScriptFiles.store(this);
    }

    final void addSaveFileAsItem(Menu menu) {

        ContextMenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText("&Save file as");
        menuItem.setImage(IconRegistry2.getIcon(IconKey.SaveAsFile));
        menuItem.addListener(SWT.Selection, e -> saveFileAs());
        ShortcutUtils.setMenuAccelerator(menuItem, ActionIds.MAIN_MENU_FILE_SAVE_FILE_AS);

    }

    /**
     * Saves the script to a newly chosen file.
     */
    private void saveFileAs() {
        focusArea = FocusArea.TOP_LEVEL_TAB;
        ScriptFiles.storeAs(this);
    }

    /**
     * Sets up the auto-suggest toggle and the help link on the editor toolbar.
     */
    private void initEditorToolbar() {
        initAutoSuggest();
        addTutorialLink();
    }

    /**
     * Clears the query text in the editor.
     */
    final void newScript() {
        // Runs only when confirmDiscardChanges agrees; setText fires the modify listener and marks
        // the tab unsaved, so setUnsaved(false) has to come after it, before the loaded item and
        // file are cleared.
        if (confirmDiscardChanges()) {
            sqlEditor.setText("");
            setDirty(false);
            setUnsaved(false);
            setFilePath(null);
            getEditorController().clearLoadedItem();
            getEditorController().clearLoadedFile();
            updateToolbarState();
            updateTabState();
        }
    }

    /**
     * Does nothing when the editor toolbar is not usable; the help link opens the tutorial URL
     * with the platform's default program.
     */
    private void addTutorialLink() {
        if (WidgetUtils.isUsable(settingsMenu)) {
            settingsMenu.setHelpTooltip("Acme SQL Tutorial");
            settingsMenu.addHelpListener(SWT.Selection, e -> Program.launch(Resources2.SQL_TUTORIAL.getUrl()));
        }
    }

    void initAutoSuggest() {
        if (WidgetUtils.isUsable(settingsMenu)) {
            settingsMenu.setAutoSuggestTooltip("Use SQL Query to auto-suggest hints as you type");
            // The supplier reads autoProposals each time the refresher runs, so the toggle item
            // always shows the current value.
            proposalRefresher = ToolItemToggleUtils.createToggleAction(settingsMenu.getAutoSuggestItem(), () -> autoProposals);
            proposalRefresher.run();
            settingsMenu.addAutoSuggestListener(SWT.Selection, e -> toggleAutoProposals());
        }
    }

    /**
     * Flips the flag, saves it as the global default, switches the provider's auto-activation and
     * updates the toggle and tab state.
     */
    private void toggleAutoProposals() {
        autoProposals = !autoProposals;
        AppSettings.getInstance().setAutoProposals(autoProposals);
        hintProvider.setAutoActivation(autoProposals);
        proposalRefresher.run();
        updateTabState();
    }

    private TabStore getTabStore() {
        // A new store object on each call, keyed by the SQL tab store kind; setFilePath uses it to
        // remember the last file path.
        return new TabStore(StoreKind.SQLTAB.getStoreKey());
    }

    public void openHistory() {

        // The history dialog needs only the saved queries feature; openSavedQueries also requires
        // the SQL feature.
        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        createQueryDialog(true).open();
    }

    public void openSavedQueries() {
        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SQL_QUERY)) {
            return;
        }
        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createQueryDialog(false).open();
    }

    /**
     * Opens on the history or the bookmark tab; picking an item calls applyQuery, and the save
     * callback stores only items that are SqlItem instances.
     */
    private HistoryBookmarkManagerDialog createQueryDialog(boolean showHistory) {
        return new HistoryBookmarkManagerDialog(
                getShell(),
                QueryTabKind.SQL_TAB,
                showHistory ? ManagerTab.HISTORY : ManagerTab.BOOKMARK,
                Optional.empty(),
                SqlTab.queryHistory,
                savedQueryStore,
                (BiConsumer<Bookmark, Boolean>) this::applyQuery,
                null,
                (BiConsumer<BookmarkAction, Bookmark>) (actionName, q) -> {
                    if (q instanceof SqlItem) {
                        saveNewQuery( (SqlItem) q, false, actionName);
                    }
                }
        );
    }

    /**
     * Logs only when a saved item is loaded; the flag is true when the whole editor text differs
     * from that item's query.
     */
    public void logExecution() {
        SqlItem oldItem = (SqlItem) editorController.getLoadedItem();
        if (oldItem != null) UsageTracker.INSTANCE.logBookmarkExecuted(QueryTabKind.SQL_TAB.getTabName(), !oldItem.isSameQuery(currentQueryItem()));
    }


    /**
     * Loads the given bookmark or history item into the editor.
     *
     * @param q            The bookmark/history item to apply
     * @param saveLastUsed passed on when the item is recorded as the loaded one
     */
    public void applyQuery(Bookmark q, boolean saveLastUsed) {
        // Returns early for a disposed editor or a null item, and when the user declines to
        // discard changes; the item must be a SqlItem, because it is cast before being recorded.
        if (WidgetUtils.isNullOrDisposed(sqlEditor) || q == null) {
            return;
        }
        if (!confirmDiscardChanges()) {
            return;
        }
        sqlEditor.setText(q.toString());
        // Collapses the selection at the end of the new text, where the editor puts the caret
        // after loading.
        final int length = sqlEditor.getText().length();
        sqlEditor.setSelectionRange(length, length);
        applyItem((SqlItem) q, saveLastUsed);
        updateTabState();

    }

    /**
     * Copies id, description and name of the first item onto the second one and stores it.
     *
     * @return true if the item was saved, false otherwise.
     */
    private boolean updateSavedQuery(SqlItem currentQuery, SqlItem savedQuery, BookmarkAction actionName) {
        // The second item takes the first item's uuid so updateResource replaces the stored entry;
        // the collection info records this tab's connection, database and collection.
        savedQuery.setUuid(currentQuery.getUuid());
        savedQuery.setDescription(currentQuery.getDescription());
        savedQuery.setName(currentQuery.getName());
        savedQuery.setCollectionInfo(new CollectionInfo(this.getConnectionId(), this.getDatabaseName(), this.getCollectionName()));

        savedQuery.markAccessed();

        SaveResult saveResult = savedQueryStore.updateResource(currentQuery, savedQuery);
        UsageTracker.INSTANCE.logBookmarkEdited(QueryTabKind.SQL_TAB, actionName, saveResult);
        // Records the updated item as the loaded one before the confirmation message is shown; the
        // return value comes from the store's SaveResult.
        applyItem(savedQuery, true);

        DialogHelper.DEFAULT.show(getShell(), DialogType.INFO, savedQuery.getTitle() + " has been successfully updated.");
        return saveResult.isSaved();
    }

    /**
     * Saves a new item to saved query store.
     */
    private boolean saveNewQuery(SqlItem item, boolean isSaveAs, BookmarkAction actionName) {
        // Builds a fresh item from the query text and lets DataResourceSaver handle the dialog and
        // store, with applyItem as the callback that records the saved item.
        SqlItem newItem = SqlItem.copyOf(item.getQueryText(), new AtomicBoolean());
        return DataResourceSaver.save(
                getShell(), newItem, isSaveAs, actionName, QueryTabKind.SQL_TAB,
                (BiConsumer<SqlItem, Boolean>) this::applyItem,
                new CollectionInfo(this.getConnectionId(), this.getDatabaseName(), this.getCollectionName()));
    }

    /**
     * Applies the given query item to the editor, taking care of updating all
     * the underlying bookkeeping.
     *
     * @param item             The item to apply. Must not be <code>null</code>.
     * @param isSavedAfterOpen whether the query should be marked as "saved after opening"
     */
    private void applyItem(SqlItem item, boolean isSavedAfterOpen) {

        // Clears both flags and the file path, so an applied saved item detaches the tab from any
        // file before it is remembered as loaded.
        setDirty(false);
        setUnsaved(false);
        setFilePath(null);
        rememberItem(item, isSavedAfterOpen);
        updateToolbarState();
    }

    /**
     * @return A SqlItem representing the current contents of the query in the UI,
     *         or <code>null</code> if the text widget is gone.
     */
    private SqlItem currentQueryItem() {
        // Wraps the whole editor text, not just the statement at the caret, stamped with the
        // current time; returns null once the widget is disposed.
        if (WidgetUtils.isNullOrDisposed(sqlText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }
        return new SqlItem(sqlText.getText(), Instant.now());
    }

    /**
     * @return The results folder if it has focus and contains tabs, <code>null</code> otherwise.
     */
    @Override
    public CTabFolder getVisibleResults() {
        // Returns the folder only while the results area has focus and the folder holds at least
        // one tab.
        if (focusArea == FocusArea.RESULTS_TAB) {
            if (resultsFolder.getItemCount() == 0) {
                return null;
            }
            return resultsFolder;
        }
        return null;
    }

    /**
     * Creates the results tab folder in the lower half.
     */
    private AggregationToolBar createResultsFolder(Composite parent) {
        // Builds the result tabs in order: Result over the stack, SQL Query, Query Code and
        // Explain; restoreResultsIndex selects by this position.
        resultTabs = new AggregationToolBar(parent, true);
        stackHost = new Composite(resultTabs, 0);
        stackLayout = new StackLayout();
        stackHost.setLayout(stackLayout);

        // The find results view lives in the stack so it can be swapped with the loading panel and
        // the aggregate view host.
        docsView = new QueryResultsView(
                this,
                stackHost,
                DocsViewType.SQL_QUERY,
                appWindow.getResultsContext(),
                getConnection(),
                AppSettings.getInstance().getResultsViewMode(),
                LicenseFeature.SQL_QUERY);
        docsView.setEmbedded(true);
        docsView.setTabItem(getAppTabItem());

        loadingHost = new Composite(stackHost, SWT.NONE);
        loadingHost.setLayout(LayoutBuilder.standard().toLayout());


        // The find results view is shown first, before any query has run.
        stackLayout.topControl = docsView;

        // Result tab
        resultItem = resultTabs.addTab("Result", stackHost);

        // query code tab
        querySourceEditor = new EditorContext(
                resultTabs,
                SWT.NONE,
                EditorLanguage.JAVA_JSON,
                5);
        // The editor built just above shows the statement text that executeQuery writes into it.
        resultTabs.addTabWithToolTip("SQL Query", "The SQL query that was run.", querySourceEditor);
        codeView = new QueryCodeView(resultTabs, SWT.NONE, StageNode.SQL_TAB);
        codeView.setLayout(LayoutBuilder.layout().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).toLayout());
        codeView.setLayoutData(GridDataBuilder.data().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).toGridData());
        codeView.setEditorLayoutData(GridDataBuilder.data().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).toGridData());
        codeView.initLanguageSelector();
        codeView.initEditor();
        // Renders the initial code before any query is set; executeQuery sets the query and
        // refreshes it again.
        codeView.refreshCode();
        resultTabs.addTabWithToolTip("Query Code", "The equivalent query code in the selected language.", codeView);

        // Explain tab
        explainPanel = new SqlExplainPanel(this, resultTabs, ExplainContext.SQL_TAB);
        explainItem = resultTabs.addTab("Explain", explainPanel);

        resultTabs.addSelectionListener(new ResultTabListener(this));
        // Result starts selected, which makes executeQuery run new statements at once.
        resultTabs.setSelection(resultItem);

        WidgetUtils.styleTabFolder(resultTabs);
        resultTabs.addFocusListener(new ResultsFocusListener(this));
        resultTabs.addSelectionListener(new ResultTabSelectionListener(this));
        // Activation sends keyboard traversal to the results folder; deactivation hands it back to
        // the tab level.
        resultTabs.addListener(SWT.Activate, event -> {
            if (event.type == SWT.Activate) {
                focusArea = FocusArea.RESULTS_TAB;
            }
        });
        resultTabs.addListener(SWT.Deactivate, event -> {
            if (event.type == SWT.Deactivate) {
                focusArea = FocusArea.TOP_LEVEL_TAB;
            }
        });
        return resultTabs;
    }

    /**
     * These bindings are attached to the editor's text widget in createEditor.
     */
    private ShortcutTable createShortcuts() {
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.bind(ActionIds.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).perform(this::runStatement);
        shortcuts.bind(ActionIds.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).perform(this::explainStatement);
        shortcuts.bind(ActionIds.SQL_NEW_SCRIPT).perform(this::newScript);
        return shortcuts;
    }

    /**
     * Parse and execute the current query at the cursor or selection.
     */
    public final void runStatement() {

        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SQL_QUERY)) {
            return;
        }

        ParsedStatement statement = parseStatement();
        if (statement == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }

        queryHistory.add(new SqlItem(statement.text, Instant.now()));

        this.executeQuery(statement);
        explainMode = false;
        codeView.resetSelection();
        // explainStatement parses the text again, so the plan matches what the cursor or selection
        // points at after running.
        if (this.resultsFolder.getSelection() != null && this.resultsFolder.getSelection().getControl() == explainPanel) {
            this.explainStatement();
        }
        this.logExecution();
    }

    /**
     * Parse and explain the current query at the cursor or selection.
     */
    final void explainStatement() {

        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
            return;
        }

        // On a parse error nothing is explained and the selected tab and explainMode stay as they
        // were.
        ParsedStatement statement = parseStatement();
        if (statement != null) {
            this.explainQuery(statement);
            this.resultsFolder.setSelection(explainItem);
            explainMode = true;
        }
    }

    /**
     * @return a ParsedStatement representing the statement to execute.
     *         Null if failing to parse query.
     */
    private ParsedStatement parseStatement() {
        // A non-empty selection wins over the caret; both parsers return null after showing an
        // error dialog.
        SqlStatement stmt = this.hasSelection() ? parseSelection() : parseAtCursor();
        return stmt != null ? new ParsedStatement(this, stmt) : null;
    }

    /**
     * @return the statement in the selection. Null if failing to parse it or if the selection contains more than 1 statement.
     */
    private SqlStatement parseSelection() {
        try {
            SqlScript file = SqlScript.parse(sqlText.getSelectionText());
            // A selection with no statement or several, such as "select * from a; select * from b"
            // with size 2, raises an error that the generic catch shows.
            if (file.size() != 1) {
                throw new SqlQueryException("Selected text must contain a single SQL query.");
            }
            return file.statementAt(0);
        } catch (SyntaxException e) {
            Logger.warn(e);
            MessageDialogs.showError(getShell(), "Unable to run SQL query",
                                            "Failed to parse selected text as SQL query", e);
            // Adjust selection to point to error
            sqlText.setSelection(sqlText.getSelection().x + e.getOffset());
            updateRunButtons();
        } catch (Exception e) {
            Logger.warn(e);
            MessageDialogs.showError(getShell(), "Unable to run SQL statement",
                                            "Failed to parse selected text as SQL query", e);
        }
        return null;
    }

    private SqlStatement parseAtCursor() {
        try {
            // The whole text is parsed and the statement is chosen by the caret offset.
            return SqlScript.parse(sqlText.getText()).statementAt(sqlText.getCaretOffset());
        } catch (SyntaxException e) {
            Logger.warn(e);
            MessageDialogs.showError(getShell(), "Unable to run SQL query",
                                            "Failed to parse SQL query at cursor", e);
            // Set cursor to error position
            sqlText.setSelection(e.getOffset());
        } catch (Exception e) {
            Logger.warn(e);
            MessageDialogs.showError(getShell(), "Unable to run SQL query",
                                            "Failed to parse SQL query at cursor", e);
        }
        return null;
    }

    /**
     * Sets the statement's query as the current result and shows it.
     */
    private void executeQuery(ParsedStatement stmt) {

        // Logs the selected results tab, the view mode, and whether the statement came from the
        // selection or the caret.
        UsageTracker.INSTANCE.logExecutedQueryInSqlTab(
                this.resultsFolder.getSelection().getText(),
                AppSettings.getInstance().getResultsViewMode().toString(),
                hasSelection() ? "selection" : "cursor");

        String statement = stmt.getQueryString();
        querySourceEditor.setText(statement);
        Logger.debug("Running Query: {0}", statement);
        // Replacing currentResult makes any aggregate still running ignore its own result, and
        // clearing resultShown lets showResults run the new one.
        currentResult = stmt.createQuery();
        resultShown = false;

        // With another tab selected, the old find results are cleared and the new query waits for
        // a later showResults call, such as from getResultsView.
        if (this.resultsFolder.getSelection() == resultItem) {
            this.showResults();
        } else {
            docsView.clear();
        }

        codeView.setQuery(currentResult);
        codeView.refreshCode();

        // When the query names a collection, for example "orders", the session, breadcrumb, title,
        // help context and path all follow it and listeners are told the tab changed.
        if (!StringUtils.isBlank(currentResult.getCollection())) {
            dbSession.getContext().setCurrentCollection(currentResult.getCollection());
            this.collectionPanel.setSelectedCollection(currentResult.getCollection());
            this.setTabLabel(currentResult.getCollection());
            HelpUtils.setContext(this.getAppTabItem(), HelpTopics.SQL, Connection2.databaseLabel(this.getConnection(), this.getDatabaseName()).getString(), Connection2.collectionLabel(this.getConnection(), this.getDatabaseName(), currentResult.getCollection()).getString());
            this.collectionPanel.refreshPath();
            this.fireTabChanged();
        }

    }

    /**
     * Shows the query plan of the statement.
     */
    private void explainQuery(ParsedStatement stmt) {
        Logger.debug("Explaining Query: {0}", stmt.getQueryString());
        this.showExplain(stmt.createQuery());
    }

    /**
     * Shows the current result if it has not been shown yet.
     */
    final void showResults() {
        // Runs at most once per result: it returns early when resultShown is set, when there is no
        // result, or when the view is missing.
        if (!LicenseChecker.checkEnabled(getShell(), LicenseFeature.SQL_QUERY)) {
            return;
        }
        if (resultShown) {
            return;
        }

        if (currentResult == null || docsView == null) {
            return;
        }

        // A find query runs through the documents view on the UI thread, and errors become a
        // dialog.
        if (currentResult instanceof FindQuery) {
            stackLayout.topControl = docsView;
            stackHost.layout(true, true);
            try {
                docsView.runQuery(getConnection(), currentResult);
            } catch (Exception e) {
                Logger.warn(e);
                MessageDialogs.showError(getShell(), "Unable to run query", "Unable to run query", e);
            }
        } else if (currentResult instanceof AggregateQuery) {

            // Set by the loading panel's cancel action and checked only after execute returns, so
            // a cancelled run still waits for the query but throws its cursor away.
            AtomicBoolean canceller = new AtomicBoolean(false);
            final AggregateQuery aggregateQuery = (AggregateQuery) currentResult;
            // A new loading panel is created for each aggregate run and placed on top of the
            // stack.
            LoadingPanel loader = new LoadingPanel(stackHost, SWT.NONE, true, true, () -> canceller.set(true));
            stackLayout.topControl = loader;
            stackHost.layout(true, true);

            if (resultsView != null) {
                resultsView.load(new CurrentOpsQuery(), true);
            }

            runStartTime = LocalDateTime.now();
            loader.start(runStartTime);

            // Runs the aggregate off the UI thread; every widget update inside is posted back with
            // runAsync.
            new NamedThread(() -> {
                Instant start = Instant.now();
                try {
                    final MongoCursor cursor = aggregateQuery.execute();

                    if (canceller.get()) {
                        return;
                    }

                    // The duration covers only execute, from the thread's start until the cursor
                    // is returned.
                    final Duration duration = Duration.between(start, Instant.now());
                    WidgetUtils.runAsync(this, (Runnable) () -> {
                        // A later run has replaced the current result, so this one's is not shown.
                        if (currentResult != aggregateQuery) return;
                        // Builds the aggregate view in loadingHost; the status panel then shows
                        // the start, elapsed and finish times.
                        this.showAggregateResults(aggregateQuery, cursor);
                        resultsView.setDuration(duration);
                        resultsView.getStatusPanel().setStarted(runStartTime);
                        resultsView.getStatusPanel().setElapsed(duration);
                        resultsView.getStatusPanel().setFinished(LocalDateTime.now());
                    });


                } catch (Exception e) {
                    Logger.warn(e);
                    // The error dialog is posted to the UI thread because this code runs on the
                    // worker thread.
                    WidgetUtils.runAsync(this, (Runnable) () -> MessageDialogs.showException(getShell(), "Aggregate Query Failed", e));
                } finally {
                    // Runs after success, failure and cancel alike; it raises loadingHost only
                    // while this query is still current, and on success it is posted after the
                    // results callback.
                    WidgetUtils.runAsync(this, (Runnable) () -> {
                        if (currentResult != aggregateQuery) return;
                        stackLayout.topControl = loadingHost;
                        stackHost.layout(true, true);
                    });
                }
            }, "SQL - Run Aggregate Query").start();

        }
        // Set right after the aggregate thread starts, so a second call during the run does not
        // start the same query again.
        resultShown = true;
    }

    /**
     * Replaces the aggregate results view with one showing the given cursor.
     */
    private void showAggregateResults(AggregateQuery query, MongoCursor cursor) {
        // Disposes the previous view so loadingHost holds only the latest aggregate result.
        if (resultsView != null) {
            resultsView.dispose();
        }
        resultsView = new SqlAggregateResultsView(
                this,
                loadingHost,
                DocsViewType.SQL_QUERY,
                query,
                null,
                cursor,
                appWindow.getResultsContext(),
                AppSettings.getInstance().getResultsViewMode(),
                null,
                AppSettings.getInstance().getAggregateOptions(),
                LicenseFeature.SQL_QUERY);

        Connection2 connection = getConnection();
        resultsView.setConnection(connection);
        resultsView.setDatabase(query.getDatabase());
        resultsView.setCompactMode(true);
        resultsView.setShowTitle(false);
        resultsView.attachTabItem(getAppTabItem());
        resultsView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).toGridData());

    }

    private void showExplain(PagedQuery query) {
        explainPanel.explain(query, ResultProcessor.QUERY_PLANNER);
    }

    /**
     * Both names come from the breadcrumb, so they follow restores, renames and collections named
     * in queries.
     */
    @Override
    public String getDatabaseName() {
        return collectionPanel.getSelectedDatabase();
    }

    @Override
    public String getCollectionName() {
        return collectionPanel.getSelectedCollection();
    }

    /** The view that shows the documents of a find; the main window exports and prints from it. */
    public DocsView getDocsView() {
        return docsView;
    }

    /**
     * Runs a pending result first when licensed, then returns the find view for a find query and
     * the aggregate view otherwise, which may still be null.
     */
    public DocsResult getResultsView() {
        if (LicenseChecker.hasFeature(LicenseFeature.SQL_QUERY)) {
            showResults();
        }
        return currentResult instanceof FindQuery ? docsView : resultsView;
    }

    @Override
    public void exportResults() {
        DocsResult sel = getResultsView();
        // Exports only when the view supports export and holds results; otherwise a message is
        // shown.
        if (sel instanceof Exportable && sel.getResults() != null) {
            ((Exportable) sel).exportResults();
        } else {
            MessageDialogs.showMessage(getShell(), "Export", "No exportable results");
        }
    }

    @Override
    public void export(ExportScope scopePage) {
        DocsResult sel = getResultsView();
        if (sel instanceof Exportable) {
            ((Exportable) sel).export(scopePage);
        }
        // Global actions are re-enabled after any export attempt, even when the view could not
        // export.
        appWindow.enableGlobalActions();
    }

    /**
     * Sets the tab title from the file path, or from the collection name when no file is set.
     */
    private void updateTitle(String finalDir) {
        // A given path sets the title to its file name; with no path and no file, the title
        // becomes the collection name, or "" when there is none.
        if (finalDir != null) {
            setTitleFromFile(finalDir);
        } else if (filePath == null) {
            setTabTitle(Strings.nullToEmpty(this.getCollectionName()));
        }
    }

    /**
     * Sets the tab title to the file's name.
     */
    private void setTitleFromFile(String finalDir) {
        // Only the last path element is used: "dir/report.sql" becomes "report.sql".
        File f = new File(finalDir);
        String name = f.getName();
        setTabTitle(name);
    }

    private void setTabTitle(String title) {
        CTabItem tabItem = WidgetUtils.findTabItem(this);
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(title);
        }
    }

    /**
     * Only file-backed tabs get the marker: with unsaved edits "report.sql" becomes "report.sql*".
     */
    private void updateDirtyTitle(boolean update) {
        if (filePath == null) {
            return;
        }
        String title = getTabName();
        if (update) {
            title = title + "*";
        }
        setTabTitle(title);
    }

    @Override
    public void refresh() {
        // Refreshing reruns the statement at the caret or in the selection.
        this.runStatement();
    }

    @Override
    public void handleAction(Action action) {
        ScriptFiles.runAction(this, action);
    }

    @Override
    public void openDataSource() {
        // Does nothing when disconnected or without a database; otherwise selects the matching
        // node in the tree.
        if (!isConnected() || getDatabaseName() == null) {
            return;
        }
        appWindow.selectNestedNode(getConnection(), getDatabaseName(), getCollectionName());
    }

    @Override
    public HelpPage getHelpTopic() {
        return HelpPage.SQL_QUERY;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // While dirty, the file becomes the loaded source and the saved item is dropped; syncExec
        // runs this on the UI thread and waits, then the last path is remembered even when it is
        // null.
        if (dirty) {
            this.getDisplay().syncExec(() -> {
                editorController.clearLoadedItem();
                editorController.setLoadedFile(this.filePath);
            });
        }
        this.getDisplay().syncExec(this::updateTabState);
        getTabStore().setLastFilePath(filePath);
    }

    @Override
    public String getTabName() {
        // File tabs are named after the file; other tabs use the interface default.
        if (filePath != null) {
            return new File(filePath).getName();
        }
        return ScriptController.super.getTabName();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        this.getDisplay().syncExec(this::updateTabState);
    }

    @Override
    public boolean isUnsaved() {
        // Because && binds tighter than ||, this is unsaved, or dirty with the file gone; when
        // dirty is true it relies on filePath being set.
        return unsaved || dirty && !new File(filePath).exists();
    }

    @Override
    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
        refreshTitle();
    }

    /**
     * Unsaved marks the editor controller as modified; then the tab state and the file title's "*"
     * suffix are updated on the UI thread.
     */
    private void refreshTitle() {
        if (unsaved) {
            this.getDisplay().syncExec(editorController::markModified);
        }
        this.getDisplay().syncExec(() -> {
            updateTabState();
            updateDirtyTitle(unsaved);
        });
    }


    /**
     * Callback for an error during script execution.
     *
     * @param message A message describing what went wrong.
     * @param e       The error.
     */
    @Override
    public void onError(String message, Exception e) {
        Logger.error(e, message);
        if (this.isDisposed()) {
            return;
        }
        this.getDisplay().asyncExec(() -> {
            MessageDialogs.showError(this.getShell(), "SQL Query Script Error", message, e);
        });
    }

    @Override
    public boolean isAlive() {
        return !this.isDisposed();
    }

    /**
     * Normalizes the contents and sets the path before the text; setText fires the modify
     * listener, so setUnsaved(false) comes after it, and disposal is checked again on the UI
     * thread.
     */
    @Override
    public boolean loadScript(String filePath, String contents) throws Exception {
        if (this.isDisposed()) {
            return false;
        }
        contents = BinaryTypeNames.normalize(contents);
        String finalContents = contents;
        this.setFilePath(filePath);
        this.getDisplay().syncExec(() -> {
            if (this.isDisposed()) {
                return;
            }
            this.sqlEditor.setText(finalContents);
            setUnsaved(false);
            setTitleFromFile(this.filePath);
            ((AppTabItem) WidgetUtils.findTabItem(this)).clearModified();
        });
        return true;
    }

    @Override
    public String readScript() throws Exception {
        if (this.isDisposed()) {
            return null;
        }
        // Returns the whole editor text, or null once the tab is disposed.
        return sqlEditor.getText();
    }

    @Override
    public boolean saveScript(String path, String contents) throws Exception {
        if (this.isDisposed()) {
            return false;
        }
        // Writes through BinaryTypeNames, then updates the title from the path on the UI thread.
        BinaryTypeNames.write(path, contents);
        this.getDisplay().syncExec(() -> this.setTitleFromFile(path));
        return true;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.SQL_QUERY;
    }

    @Override
    public void resetFocus() {
        focusArea = FocusArea.TOP_LEVEL_TAB;
    }

    /**
     * Returns false at the top level so the caller moves focus itself; in the results area it
     * pages to the previous result tab, and false there means the folder has no tabs.
     */
    @Override
    public boolean focusPrevious() {
        if (this.isDisposed()) {
            return false;
        }
        if (focusArea == FocusArea.TOP_LEVEL_TAB) {
            return false;
        }

        if (focusArea == FocusArea.RESULTS_TAB) {
            if (this.resultsFolder.getItemCount() == 0) {
                return false;
            }
            this.resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }

    /**
     * Mirrors focusPrevious but pages forward through the result tabs.
     */
    @Override
    public boolean focusNext() {
        if (this.isDisposed()) {
            return false;
        }
        if (focusArea == FocusArea.TOP_LEVEL_TAB) {
            return false;
        }
        if (focusArea == FocusArea.RESULTS_TAB) {
            if (this.resultsFolder.getItemCount() == 0) {
                return false;
            }
            this.resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    @Override
    public void logOpenedFile(String fileType) {
        UsageTracker.INSTANCE.logOpenedFileInSqlTab(fileType);
    }

    /**
     * Follows a rename only when the connection uuid, database name and collection name all match
     * this tab; it then updates the breadcrumb, help context and path.
     */
    @Override
    public void onRenamed(Connection2 connection, DatabaseNode dbNode, ChangeEvent changeEvent, String newName) {
        AppTabItem tabItem = getAppTabItem();
        if (WidgetUtils.isNullOrDisposed(tabItem)) {
            return;
        }

        if (connection != null && dbNode != null && changeEvent != null && this.getCollectionName() != null) {
            if (this.getConnection().getUuid().equals(connection.getUuid()) && this.getDatabaseName().equals(dbNode.getName()) && this.getCollectionName().equals(changeEvent.getName())) {
                this.getCollectionPanel().setSelectedCollection(newName);
                this.getCollectionPanel().layout(true, true);

                HelpUtils.setContext(tabItem, HelpTopics.SQL, BinaryTypeNames.qualify(dbNode.getName(), dbNode.getKind()), BinaryTypeNames.qualify(newName, changeEvent.getType()));
                collectionPanel.refreshPath();

            }
        }

    }

    /**
     * Reacts when the connection key and database match; a null collectionName means a change to
     * the whole database, otherwise the collection must match too.
     */
    @Override
    public void onChanged(Connection2 connection, String databaseName, String collectionName) {

        if (connection != null) {
            if (this.getConnectionId() != null && this.getConnectionId().equals(connection.getKey())) {
                if (this.getDatabaseName() != null && this.getDatabaseName().equals(databaseName)) {
                    if (collectionName == null || this.getCollectionName() != null && this.getCollectionName().equals(collectionName)) {
                        this.updateToolbarState();
                        this.collectionPanel.setSelectedDatabase(this.getDatabaseName());
                        this.collectionPanel.setSelectedCollection(this.getCollectionName());
                        this.collectionPanel.layout(true, true);
                        this.collectionPanel.redraw();
                    }
                }
            }
        }

    }

    /**
     * True only for a non-empty selection; a bare caret counts as no selection.
     */
    final boolean hasSelection() {
        return sqlText.getSelectionCount() > 0;
    }

    /**
     * Updates the run and explain button icons and tool tips.
     */
    final void updateRunButtons() {
        runButton.setImage(IconRegistry2.getIcon(IconKey.Run));
        String tips = "";
        ShortcutUtils.setToolTipWithSuffix(runButton, "Run SQL statement at cursor", ActionIds.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, tips);
        explainButton.setImage(IconRegistry2.getIcon(IconKey.Explain));
        ShortcutUtils.setToolTipWithSuffix(explainButton, "Explain SQL statement at cursor", ActionIds.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, tips);
    }

    @Override
    public EditorController getEditorController() {
        return editorController;
    }

    @Override
    public AbstractBreadcrumbHeader getQueryPanel() {
       return collectionPanel;
    }

    /**
     * true overwrites savedQuery with the current editor text; false stores that text as a new
     * item.
     */
    @Override
    public void saveOnClose(SqlItem savedQuery, boolean isSave) {
        if (isSave) {
            updateSavedQuery(savedQuery, currentQueryItem(), BookmarkAction.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveNewQuery(currentQueryItem(), false, BookmarkAction.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * Stores the keys that the restoring constructor reads back: style, connection database and
     * collection, showAutomaticProposals and selectedResultsTabIndex.
     */
    public final SavedState saveState() {

        SavedState savedState = new SavedState();

        savedState.put("showAutomaticProposals", autoProposals);
        // Style is always saved as 0, and the restoring constructor passes it on to the composite.
        savedState.put("style", 0);
        storeTabState(savedState);
        storeConnectionState(savedState);
        storeTitleState(savedState);
        storeViewState(savedState);
        savedState.putCollectionPanel(collectionPanel);
        saveConnection(savedState);

        saveResultsIndex(savedState);

        return savedState;
    }

    private void saveConnection(SavedState savedState) {
        // Null names are stored as "", so restoring always has a non-null database for the
        // constructor's check.
        savedState.put("connectionInfo.database", Strings.nullToEmpty(getDatabaseName()));
        savedState.put("connectionInfo.collection", Strings.nullToEmpty(getCollectionName()));
    }

    private void saveResultsIndex(SavedState savedState) {
        savedState.put("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
    }

    private void restoreResultsIndex(SavedState state) {
        // The key must be present because the value is unboxed; index 3, for example, selects the
        // Explain tab.
        int index = (int) state.get("selectedResultsTabIndex");
        resultsFolder.setSelection(index);
    }

    /**
     * Returns the current state of the sql tab.
     */
    @Override
    public TabState getState() {
        // Builds a new SavedState on each call from the tab's current state.
        return saveState();
    }

    @Override
    public boolean matchesQuery(Bookmark q) {
        // The bookmark must be a SqlItem; it matches when it is still in the saved query store.
        return isStoredItem((SqlItem) q);
    }

}
