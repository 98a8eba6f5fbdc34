package app.eldanex.gui;
import t3.eldanex.gui.MainController;
import com.google.common.primitives.Ints;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.common.auth.AuthManager;
import t3.common.crash.CrashReporter;
import t3.common.license.LicenseEdition;
import t3.common.licensing.dialogs.LicenseDialog;
import t3.common.licensing.types.LicenseVariant;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.messages.MessageSink;
import t3.eldanex.gui.messages.MessageSinkImpl;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.resources.MyResourcesPanel;
import t3.eldanex.gui.startup.StartupTasks;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.eldanex.gui.welcome.WelcomePanel;
import eldanex.mongodb.app.ConnectionController;
import eldanex.mongodb.app.StartupPreferences;
import t3.tasks.dialogs.ActionDialog;
import t3.tasks.dialogs.DialogAction;
import t3.utils.Features;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.OsInfo;
import t3.utils.SavedState;
import t3.utils.automation.AutomationInfo;
import app.utils.connman.ConnectSource;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionService;
import app.utils.connman.ShellConnectionService;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.KeyStoreType;
import app.utils.document.DiffKind;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.ExceptionHandlers;
import t3.utils.gui.dialogs.WelcomeDialog;
import t3.utils.gui.dialogs.preferences.ProxySettings;
import t3.utils.gui.dialogs.preferences.pages.SetupPage;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.IconTheme;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.platform.Platform;
import t3.utils.properties.AppSettings;
import t3.utils.settings.store.QueryPreferencesStore;
import t3.utils.settings.SecuritySettings;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutRegistry;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.layout.TabRegistry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SashLayout;
import t3.utils.widgets.ShellUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.widgets.tabs.SessionRestorer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import t3.cluster.view.ClusterTab;
import t3.cluster.view.ServerCommandTab;
import t3.cluster.view.ShardingTab;
import t3.eldanex.gui.assistant.AssistantTab;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.compare.CompareResultTab;
import t3.compare.sync.DataCompareTab;
import t3.eldanex.gui.compare.CompareTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskCollectionDialog;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskPanel;
import t3.eldanex.gui.logs.LogsTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.performance.PerformanceTab;
import t3.eldanex.gui.profiler.ProfilerTab;
import t3.eldanex.gui.editing.QueryEditorTab;
import t3.eldanex.gui.roles.RolesTab;
import t3.eldanex.gui.schema.SchemaTab;
import t3.eldanex.gui.scripts.ScriptEditorTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.status.StatusTab;
import t3.eldanex.gui.users.UsersTab;
import t3.eldanex.gui.visual.VisualQueryTab;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.transfer.BsonFolderSource;
import t3.transfer.TransferProvider;
import t3.transfer.types.TransferTaskTab;
import t3.transfer.types.TransferType;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.NamedThread;
import t3.utils.Plurals;
import t3.utils.ScriptView;
import t3.utils.EditableDocument;
import t3.utils.TabSnapshot;
import t3.utils.ValueTriple;
import t3.utils.ActionResult;
import t3.utils.ViewType;
import app.utils.connman.ConnectionGuard;
import app.utils.connman.ConnectionInfo;
import app.utils.docsview.DocumentsView;
import t3.utils.export.tabs.BsonArchiveImportTab;
import t3.utils.export.tabs.CsvImportTab;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.tabs.ImportTab;
import t3.utils.export.tabs.SqlImportTab;
import t3.utils.export.tabs.archive.ArchiveExportTab;
import t3.utils.tree.CollectionNode;
import t3.utils.export.ui.source.ExportSourceModel;
import t3.utils.export.ui.source.dialog.ExportSourceDialog;
import t3.utils.export.ui.task.ExportTaskPanel;
import t3.utils.files.ScriptFiles;
import t3.utils.gui.dialogs.Dialogs;
import app.model.CollectionRef;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.tabs.folder.TabFolderPanel;
import t3.spec.Spec;
import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.gui.wizard.T3WizardDialog;
import t3.utils.export.wizard.ListExportWizard;
import t3.utils.tasks.TaskState;
import java.util.Objects;
import java.util.function.Function;
import org.bson.Document;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import t3.eldanex.gui.aggregation.editor.AggregationTab;
import t3.utils.progress.ui.ProgressViewer;
import t3.eldanex.gui.tabs.TabFactory;
import t3.jobs.model.ImportType;
import app.utils.connman.Connection2;
import app.utils.uuid.DocumentSerializer;
import app.utils.connman.ViewDefinition;
import t3.utils.descriptors.TabKey;
import t3.utils.export.model.ImportResult;
import t3.utils.export.model.ImportWizardModel;
import t3.utils.export.wizard.dialogs.imports.ImportWizardDialog;
import t3.utils.export.wizard.tasks.TaskPanel;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.swt.WidgetUtils;
import com.google.common.base.Strings;
import java.util.concurrent.TimeoutException;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab2;
import t3.eldanex.gui.profiler.ProfilerPanel;
import t3.eldanex.gui.queries.QueryManagerTab;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.eldanex.gui.stats.CollectionStatsTab;
import t3.eldanex.gui.stats.DatabaseStatsFactory;
import t3.eldanex.gui.validator.ValidatorDialog;
import app.galtator.ui.GaltaTorTab;
import app.cache.secure.StoreException;
import t3.tasks.gui.TasksTab;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.analytics.UsageTracker;
import t3.utils.tree.CollectionChildNode;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.CollectionLeafNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.folders.DatabaseWrapperNode;
import t3.utils.tree.groups.RoleGroupNode;
import t3.utils.swt.tabs.BaseTab;
import com.mongodb.client.MongoDatabase;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import t3.eldanex.gui.collection.CollectionViewFactory;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.gridfs.GridFsTab;
import t3.eldanex.gui.stats.AllCollectionStatsTab;
import t3.eldanex.gui.stats.IndexPropertiesTab;
import t3.eldanex.gui.stats.ServerBuildInfoTab;
import t3.eldanex.gui.stats.ServerInfoTab;
import t3.eldanex.gui.stats.ServerStatusChartsTab;
import t3.eldanex.gui.stats.ServerStatusTab;
import t3.utils.BinaryTypeNames;
import t3.utils.CopyCanceledException;
import t3.utils.Identifiers;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionFailure;
import t3.utils.connman.socket.ConnectionPool;
import t3.utils.connman.servers.ReplicaQuery;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.DatabaseClashDialog;
import t3.utils.tree.BucketNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.ItemNode;
import t3.utils.nodes.ServerNode;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import java.util.HashSet;
import t3.eldanex.gui.collections.CreateObjectDialog;
import t3.eldanex.gui.collection.ValidatorInfo;
import t3.eldanex.gui.index.ProgressStatus;
import t3.utils.ErrorFactory;
import app.utils.docsview.TaskHandle;
import dbtool.utils.export.CopyModePreset;
import dbtool.utils.export.ExportOptionsDialog;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.gui.dialogs.ViewNameDialog;
import t3.utils.tree.IndexCopyRequest;
import t3.utils.tree.IndexSource;
import t3.utils.tree.SystemCollectionItem;
import t3.utils.tree.folder.CollectionWrapperNode;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.progress.ProgressJobFactory;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.transfer.importing.processing.ImportProcessor;
import t3.utils.transfer.importing.processing.ImportSession;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import t3.analysis.AnalysisSource;
import app.analysis.ui.AnalysisController;
import t3.analysis.model.AnalysisResult;
import t3.data.DataSource;
import t3.eldanex.gui.collection.CollectionFactory;
import t3.utils.d.a.TreeView;
import t3.utils.views.DocumentsViewTab;
import t3.eldanex.gui.fromsql.MigrationFromSqlPanel;
import t3.eldanex.gui.intellishell2.IntelliShellPanel;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.eldanex.gui.reschema.ReschemaPanel;
import t3.eldanex.gui.reschema.ReschemaRef;
import t3.eldanex.gui.reschema.unit.ReschemaUnit;
import t3.eldanex.gui.sqlexport.ExportUnitColumn;
import t3.veltavio.config.SqlConnectionInfo;
import t3.veltavio.connection.SqlConnection;
import db.tools.MongoDump;
import t3.utils.DocumentConverter;
import t3.utils.FutureUtils;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionCallback;
import app.utils.connman.ConnectionProgressHandler;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ViewInfo;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import t3.eldanex.gui.events.TreeChangeListener;
import java.util.concurrent.CopyOnWriteArrayList;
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
import t3.utils.gui.editor.UnitEditDialog;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.query.QueryTab;
import t3.utils.tools.ToolLocator;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.ViewInfoNode;
import java.util.Arrays;
import java.util.stream.Stream;
import org.eclipse.jface.viewers.TreeViewer;
import org.jetbrains.annotations.NotNull;
import t3.eldanex.gui.buckets.BucketTab;
import t3.eldanex.gui.index.IndexChangeNotifier;
import t3.eldanex.gui.index.IndexEvent;
import t3.eldanex.gui.reports.ui.ReportTab;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionKey;
import t3.utils.extended.ExtendedTab;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.tree.ChildItem;
import t3.utils.tree.CollectionEvent;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.TimeSeriesNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.groups.DatabaseGroupNode;
import t3.utils.tree.groups.FunctionGroupNode;
import t3.eldanex.gui.shell.ShellCancelled;
import t3.eldanex.gui.shell.ShellMode;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.codegen.mongoshell.MongoShellGenerator;
import app.utils.connman.ViewSpec;
import t3.utils.tree.ViewItem;
import t3.utils.nodes.FieldInfo;
import t3.utils.nodes.FieldNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.ChildNode;
import t3.utils.query.model.PagedQuery;
import t3.utils.settings.DefaultViewType;
import t3.utils.shell2.DriverLocationType;
import t3.utils.shelldriver.ShellDriver;
import t3.utils.ssh.SshException;
import t3.utils.swt.ResultTab;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import app.galtator.ui.GaltaTorUtil;
import app.compare.sync.ui.ComparisonJob;
import app.compare.sync.ui.ComparisonPanel;
import t3.eldanex.gui.messages.NotificationArea;
import t3.common.license.token.LicenseRecord;
import t3.common.license.state.LicenseState;
import t3.common.license.store.LicenseStore;
import t3.common.license.token.VerificationStatus;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.messages.LicenseMessages;
import t3.eldanex.gui.messages.Message;
import t3.eldanex.gui.messages.MessageKey;
import t3.eldanex.gui.q.MaskingOptions;
import app.analysis.ui.AnalysisTab;
import t3.k.sharing.EventDispatcher;
import app.ui.providers.SharingManager;
import t3.utils.FeatureFlag;
import t3.utils.HelpUtils;
import t3.utils.SettingsMap;
import t3.utils.TreeUtils;
import t3.utils.lineage.SqlToMongoRequest;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.StartupDialog;
import app.utils.connman.ActiveConnection;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectOptions;
import app.utils.connman.ConnectionDialog;
import app.utils.connman.ConnectionProfile;
import dbtool.utils.export.ExportJob;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.tree.ReplicaTreeItem;
import t3.utils.sqlexport.SqlExportRequest;
import t3.utils.transfer.DefaultTransferMonitor;
import t3.utils.transfer.TransferMonitor;

/**
 * 
 * {@link AppWindow} is the main shell window of the application.
 *
 */
/**
 * Main application window.
 * Manages connections, tabs, and delegates to specialized components.
 */
/**
 * Main window logic for opening feature tabs (indexes, validator, users, roles, tasks, queries,
 * history, stats, profiler) from the navigator selection or the active tab.
 */
// Main application window: opens the statistics, server and collection tabs, and copies and drops
// databases, collections, views and buckets.
/**
 * Main window controller that keeps the navigator tree and the open tabs in step with changes made
 * on the server. Every public mutation returns early once the main shell is disposed, so late
 * callbacks after shutdown do nothing.
 */
// Main application window.
public final class AppWindow implements TabLayoutData {

    /**
     * Prefix of the settings keys under which ShellUtils saves and restores the main shell's
     * bounds; the constructor passes it to restoreBounds.
     */
    public static final String SHELL_KEY_PREFIX = "AppWindow.shell.";
    /**
     * Width, before display scaling, that the collapsed navigator keeps: 50 on Linux and 42
     * elsewhere. calculateSplitWeights turns it into sash weights, and the sash drag handler in
     * buildLayout uses five times this value (250 or 210) as the smallest width either pane may
     * end with.
     */
    private static final int minPaneWidth = OsInfo.isLinux() ? 50 : 42;
    /**
     * Id of the window's layout descriptor in TabRegistry, looked up by create();
     * createViewActions also passes it as the source string of the editors it opens.
     */
    private static final String WINDOW_ID = "AppWindow";
    private static final int titleBarInset = OsInfo.isWindows() ? 0 : 4;
    /**
     * Singleton set by create(). getInstance() returns null until then, so the account-cleared
     * callback of the static block and static helpers such as openNewTask rely on create() having
     * run first.
     */
    private static AppWindow instance;
    /**
     * Raw list of the window icons that LicenseChecker loads. They become the JFace default images
     * and are disposed one by one, nulls skipped, when the main shell is disposed.
     */
    final List images = new ArrayList<>();

    /**
     * Static and shared by every instance method and static helper; set by the constructor and by
     * setShell. Most tree and tab mutations below return early once this shell is disposed.
     */
    static Shell mainShell;
  /**
   * Runnables run by fireRefreshListeners. The linked set keeps them in the order they were added
   * and ignores a listener that is added twice.
   */
  private final Set<Runnable> refreshListeners = new LinkedHashSet<>();
    private final Label statusLabel = null;

	/**
	 * Maps each shell to its editor context.
	 */
	private final HashMap editors = new HashMap();
    /** Editor toolbar. */
    private MainMenuBuilder editorPanel;
	
	/**
	 * the service used for validator and preferences requests
	 */
	private ConnectionController appService;

	/**
	 * Indicates if the application is currently exiting.
	 */
	private boolean exiting;
    /**
     * Set from outside through setShuttingDown; while it is true, isReady() answers false.
     */
    private boolean shuttingDown = false;
    private GlobalToolBarManager menuListener;
    /**
     * Created in buildLayout, so it exists before the constructor shows the startup dialog and
     * publishes notices into it; scheduleNotifications starts no timer while it is still null.
     */
    private MessageSink messageSink;

	/**
	 * Gives access to the active tab folder.
	 */
	private SessionContext activeContext;
    /**
     * Daemon timer that runs AppWindowIdleTask. scheduleNotifications cancels the previous timer
     * before it makes a new one, so at most one timer from this field runs at a time.
     */
    private Timer notificationTimer;
    /**
     * Two-pane sash with the navigator first and the session context second, so weights[0] is
     * always the navigator's share.
     */
    private SashLayout mainSash;
	
	/**
	 * the navigator shown on the left of window
	 */
	NavigatorHost navigator2;
	
	/**
	 * if true, the active tab is not used to resolve the connection and database
	 */
	private boolean busy;
    /**
     * Sash weights to restore when the navigator expands. They are kept while the navigator is
     * collapsed, saved instead of the narrow collapsed weights, and written to the layout state by
     * createLayoutState.
     */
    private int[] expandedWeights;
    /**
     * Added to the main shell for event type 11 only while the navigator is collapsed; each time
     * it fires, the sash is set again to the narrow weights from calculateSplitWeights.
     */
    private Listener weightsListener;
    /**
     * The Sash child found by the deferred search in buildLayout. It is null until that search has
     * run, which is why expandTreeView and collapseTreeView check it.
     */
    private Sash sash;
    /**
     * The first listener of type 13 found on that sash. collapseTreeView removes it and
     * expandTreeView adds it back, so it does not run while the navigator is collapsed.
     */
    private Listener sashListener;

	/**
	 * Actions that open a new view, by the view's content class.
	 */
	private final Map menuMappings = new HashMap();
  /**
   * Analysis controller set through setAnalysisController and handed to each schema explorer tab
   * that openSchemaExplorer creates.
   */
  private AnalysisController pendingTask;
    /**
     * While true, openFor always hands map-reduce to the tree's selection instead of the active
     * tab.
     */
    private              boolean                 showsMap;
  /**
   * Set through setReady and read back by isFullyLoaded.
   */
  private boolean ready;

    static {
        // Registered when the class is initialised: clearing the signed-in account reloads the
        // workspace of the window that create() published.
        AuthManager.INSTANCE.setAccountClearedCallback(() -> getInstance().reloadWorkspace());
    }

    /**
     * Builds a window for a fresh start; the restore constructor runs it first as well.
     * buildLayout must come before the bounds restore, the notification schedule and the startup
     * dialog and notices, because they use mainSash and messageSink.
     */
    private AppWindow(Shell shell) {
        mainShell = shell;
        LicenseChecker.loadWindowImages(images);
        // The loaded icons become the JFace defaults, so dialogs opened later carry the same
        // images as the shell.
        Window.setDefaultImages((Image[]) images.toArray(new Image[0]));
        Rectangle bounds = ShellUtils.getMonitor(shell).getBounds();
        // The minimum size is a third of the monitor in each direction but never below 400 pixels.
        // On a 1920×1080 monitor that gives 640×400, because 1080/3 = 360 is raised to 400.
        shell.setMinimumSize(Math.max(bounds.width / 3, 400), Math.max(bounds.height / 3, 400));
        shell.setImages(Window.getDefaultImages());
        shell.addShellListener(new ShellCloseListener(this));
        // The icon theme follows the theme manager's dark setting and is put into the registry
        // before buildLayout runs.
        final IconTheme theme = ThemeManager.INSTANCE.isDarkTheme() ? new DarkIconTheme() : new LightIconTheme();
        IconRegistry.INSTANCE.setTheme(theme);
        // Only development builds check the icons of the chosen theme.
        if (LicenseChecker.isDevelopmentBuild())
            theme.verifyIcons();
        buildLayout();
        ShellUtils.restoreBounds(shell, SHELL_KEY_PREFIX);
        // The diff colours are set up once the layout exists.
        DiffKind.initColours();
        scheduleNotifications();
        showStartupDialog();
        unusedHook();
        showOracleChangeNotice();
        if (Features.TEAM_SHARING.isEnabled())
            showTeamSharingVerification();
        // Only a change of the date display time zone or format redraws the open editors; changes
        // to other settings are ignored here.
        AppSettings.getInstance().addChangeListener(set -> {
            if (set.contains("dateDisplayTimeZone") || set.contains("dateDisplayFormat"))
                refreshEditors();

        });
        // The view actions are filled in last, so openNewTab finds them only once construction is
        // over.
        menuMappings.putAll(createViewActions(shell));
    }

    /**
     * Restores a window saved by createLayoutState. It runs the plain constructor on the shell
     * kept in the store and then reapplies the saved sash and navigator state.
     */
    AppWindow(RestoreJob restorer, StateStore store) {
        this((Shell) store.get("shell"));
        SavedState advanced = restorer.getSavedState();

        // With nothing saved, the defaults set by buildLayout stay.
        if (advanced.isEmpty())
            return;

        List weights = (List) advanced.get("window.openConnectionsTree.weights");
        // Saved weights come back as a list of boxed integers and are turned into the int[] that
        // the sash takes.
        mainSash.setWeights(Ints.toArray(weights));
        // The navigator state is applied later on the UI thread, after the events already queued,
        // including the ones buildLayout queued.
        runLater(() -> {
            if ((Boolean) advanced.get("window.openConnectionsTree.collapsed"))
                navigator2.collapseSidebar();
            else
                navigator2.expandSidebar();

            expandedWeights = Ints.toArray((List) advanced.get("window.openConnectionsTree.expandedWeights"));
            List treeViewWeights = (List) advanced.get("window.openConnectionsTree.treeViewWeights");
            SashForm layout = navigator2.getSplitter();

            // Tree-view weights are applied only when their count matches the splitter's children;
            // a saved list for a different number of panes is dropped.
            if (treeViewWeights.size() == layout.getChildren().length)
                navigator2.setSashWeights(treeViewWeights);

            Boolean minimized = (Boolean) advanced.get("window.taskBar.minimized");
            Boolean poppedOut = (Boolean) advanced.get("window.taskBar.poppedOut");

            // The operations area is shown only when minimized was saved as false and poppedOut is
            // missing or false; a missing minimized value leaves it hidden.
            if ((minimized != null && !minimized) && (poppedOut == null || !poppedOut))
                navigator2.revealOperations();

        });
    }

    /**
     * Entry point. It tries to rebuild the window from its saved layout descriptor and falls back
     * to a fresh window, which is then registered so that its layout gets saved.
     */
    public static AppWindow create(Shell shell) {
        BaseTabDescriptor descriptor = TabRegistry.getInstance().getDescriptor(WINDOW_ID);
        StateStore store = new StateStore("shell", shell);
        AppWindow window = (AppWindow) TabLayoutData.restore(AppWindow.class, descriptor, store);

        if (window == null) {
            window = new AppWindow(shell);
            window.registerForRestore();
        }

        // Both paths publish the window as the singleton before returning it.
        instance = window;
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    /** Tabs told of renames and changes in the connection tree, such as the SQL tabs. */
    private final List<TreeChangeListener> treeListeners = new CopyOnWriteArrayList<>();

    /** Tabs add themselves here and remove themselves when disposed. */
    public List<TreeChangeListener> getTreeListeners() {
        return treeListeners;
    }

    /** The shared documents controller that result views run their queries and edits through. */
    public DocsViewControllerMongo getResultsContext() {
        return appService.getDocsView();
    }

    /** Runs the action on the UI thread after the events already queued. */
    private void runLater(Runnable action) {
        WidgetUtils.asyncExec(mainShell, action);
    }

    public static void showDialog(Shell shell) {
        ActionDialog dialog = new ActionDialog(shell);
        int result = dialog.open();

        // Only a return code of 0 from the dialog starts a task; any other code does nothing.
        if (result == 0) {
            openNewTask(shell, dialog.getAction());
        }
    }

    /** Opens the tab of a new task of the kind: an export, an import or an IntelliShell script task. */
    public static void openNewTask(Shell shell, DialogAction action) {
        // The shell's active client stands for the tab folder. EXPORT and INTELLISHELL_SCRIPT cast
        // it to TabFolderPanel, and every other action is mapped to its transfer type through
        // runImportFor.
        ClientHandle client = ConnectionTab.forShell(shell).getActiveClient();
        if (action.equals(DialogAction.EXPORT))
            getInstance().runExport((TabFolderPanel) client);
        else if (action.equals(DialogAction.INTELLISHELL_SCRIPT))
            getInstance().openIntellishellTaskFor((TabFolderPanel) client);
        else
            getInstance().runImportFor(action, client);
    }

    public static Shell getShell() {
        return mainShell;
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    public ConnectionService newConnectionManager() {
        // Each call builds a new connection service bound to the main shell.
        return new ShellConnectionService(getShell());
    }

    public SessionContext getDocumentTabs() {
        return activeContext;
    }

    public ConnectionController getConnectionApp() {
        return appService;
    }

    public boolean isInitialised() {
        // Answers the exiting flag that markExiting sets.
        return exiting;
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public void setShuttingDown(boolean shuttingDown) {
        this.shuttingDown = shuttingDown;
    }

    public boolean isReady() {
        // True only while markExiting has not run and shutdown has not been flagged.
        return !isInitialised() && !isShuttingDown();
    }

    public void bringToFront() {
        // open makes the shell visible; setActive and forceActive then bring it forward and give
        // it the focus.
        mainShell.open();
        mainShell.setActive();
        mainShell.forceActive();
    }

    public void checkStartup() {
        // waitForLicense answers true when the user closed the window or the shell is gone; the
        // rest of start-up runs only when it answers false.
        if (!waitForLicense()) {
            // The exception handlers are installed before any dialog or reconnect.
            ExceptionHandlers.install(mainShell);

            // When removeCrashFile answers true, the crash report dialog is shown synchronously,
            // before the reconnect and welcome steps are queued.
            if (CrashReporter.getInstance().removeCrashFile())
                mainShell.getDisplay().syncExec(() -> {
                    CrashReportDialog dialog = new CrashReportDialog(mainShell);
                    dialog.open();
                });

            if (AppSettings.getInstance().isReconnectOnStartup())
                mainShell.getDisplay().asyncExec(() -> appService.connectSelected(true));

            if (AppSettings.getInstance().isShowWelcomeDialog()) {
                // The flag is cleared and saved before the dialog is queued, so the welcome dialog
                // appears only once.
                AppSettings.getInstance().setShowWelcomeDialog(false);
                AppSettings.getInstance().save();
                mainShell.getDisplay().asyncExec(() -> {
                    WelcomeDialog dialog = new WelcomeDialog(mainShell);
                    dialog.open();
                });
            }
        }
    }

    private boolean waitForLicense() {
        // Loops only when the license mode requires a license, and checks validity again after
        // each dialog.
        if (LicenseChecker.getLicenseMode().isLicenseRequired()) {
            while (!getLicense().isValid()) {
                // A disposed shell ends the loop with true, just as a close does.
                if (mainShell.isDisposed())
                    return true;

                LicenseDialog licenceDialog = new LicenseDialog(mainShell, LicenseChecker.getSecondaryLicense() instanceof LicenseVariant);
                int result = licenceDialog.open();

                // Result 0 opens the profile and license preferences page and reloads the license;
                // the loop then checks it again.
                if (result == 0) {
                    ProxySettings.open(mainShell, SetupPage.PROFILE_AND_LICENSE);
                    LicenseChecker.reloadLicense();
                } else if (result == 1) {
                    // Result 1 closes the main shell and answers true; any other result shows the
                    // dialog again.
                    mainShell.close();
                    return true;
                }
            }
        }

        // Reached when no license is required or the license has become valid.
        return false;
    }

    private LicenseEdition getLicense() {
        // The primary license is used only when the mode says so; otherwise the secondary license
        // is used.
        if (LicenseChecker.getLicenseMode().usesPrimaryLicense()) {
            return LicenseChecker.getPrimaryLicense();
        }

        return LicenseChecker.getSecondaryLicense();
    }

    public void resetEditors() {
        ConnectionTab.refreshAll();
    }

    private void buildLayout() {
        // One column with no margins or spacing, so the children created below stack from top to
        // bottom and touch each other.
        mainShell.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        // The main shell's menu builder is registered in editors under the main shell, as the
        // consumer below later registers each detached window's builder.
        editorPanel = new MainMenuBuilder(this, null, true);
        editorPanel.attachTo(mainShell);
        editors.put(mainShell, editorPanel);
        // The tracker follows which shell is active. It is added to the main shell here and to
        // every detached shell by the consumer.
        ActiveShellTracker tracker = new ActiveShellTracker();
        mainShell.addShellListener(tracker);
        // Finds the menu builder of the shell that is active when a key event arrives; a shell
        // with no builder logs a debug line and gives null.
        Supplier supplier = () -> {
            Shell activeShell = tracker.getActiveShell();
            MainMenuBuilder menu = findEditor(activeShell);

            if (menu == null)
                Logger.debug("no shell menu found for shell: " + activeShell);

            return menu;
        };
        // Key filter. The active shell's own shortcut table is tried first and the global registry
        // second. A match sets doit to false so the focused widget never sees the key, and an
        // event already consumed by an earlier filter is skipped.
        Listener shortcut = event -> {
            if (!event.doit)
                return;

            MainMenuBuilder menu = (MainMenuBuilder) supplier.get();

            if (menu != null && menu.getShortcutTable().tryTrigger(event.keyCode, event.stateMask))
                event.doit = false;
            else if (ShortcutRegistry.INSTANCE.getShortcutTable().tryTrigger(event.keyCode, event.stateMask))
                event.doit = false;
        };
        // Traversal filter with the same two-table order. When either table says a key combination
        // blocks traversal, doit is cleared so that the key is not used to move the focus.
        Listener listener = event -> {
            if (!event.doit)
                return;

            MainMenuBuilder menu = (MainMenuBuilder) supplier.get();

            if (menu != null && menu.getShortcutTable().blocksTraverse(event.keyCode, event.stateMask))
                event.doit = false;
            else if (ShortcutRegistry.INSTANCE.getShortcutTable().blocksTraverse(event.keyCode, event.stateMask))
                event.doit = false;
        };
        // Display filters receive the events of every widget in every shell, so shortcuts work
        // wherever the focus is.
        mainShell.getDisplay().addFilter(1, shortcut);
        mainShell.getDisplay().addFilter(31, listener);
        GlobalToolBarManager.initialize(this);

        // Each quick-connect action is enabled only while the controller can run it, and when
        // triggered it connects every target id the controller names. The lambdas read appService
        // when they run, so setMongoActions must have been called by then.
        for (ActionIds action : (List<ActionIds>) ConnectionManager.QUICK_CONNECT_ACTIONS) {
            ShortcutRegistry.INSTANCE.getShortcutTable().getEntry(action)
                    .enabledWhen((Predicate<Void>) checkDisconnect -> appService.canRunAction(action)).onTrigger(() -> {
                appService.getActionTargets(action).forEach(id -> appService.connectWithSource((UUID) id, true, ConnectSource.QUICK_CONNECT));
            });
        }

        // Created before mainSash, so in the one-column layout it sits above the sash.
        messageSink = new MessageSinkImpl(mainShell, 0);
        mainSash = new SashLayout(mainShell, 0);
        navigator2 = new NavigatorHost(mainSash, this);
        // Events of type 11 from the navigator lay the shell out again.
        navigator2.addListener(11, event -> refreshLayout());
        // Placeholder weights; they are replaced at the end of the sash set-up below.
        expandedWeights = new int[] { 2, 5 };
        // Runs for every new client handle. It builds and creates a menu builder for the handle's
        // tab factory, registers the builder under the handle's shell and tracks that shell's
        // activation, so shortcuts typed there use that builder.
        Consumer consumer = (Consumer<ClientHandle>) handle -> {
            MainMenuBuilder menu = new MainMenuBuilder(this, handle.getTabFactory());
            menu.create();
            editors.put(handle.getShell(), menu);
            handle.getShell().addShellListener(tracker);
        };

        activeContext = SessionContext.create(mainSash, consumer);
        // The main menu builder needs the session context to act on tabs.
        editorPanel.setSessionContext(activeContext);
        // Sent when a tab is selected or shown, and when the focus comes back into the tab area.
        activeContext.addListener(SWT.Activate, event -> onTabSelected(activeContext.getActiveContent()));
        // The sash fills and grabs the rest of the column, with a zero size hint.
        mainSash.setLayoutData(GridDataBuilder.create().align(4, 4).hint(0, 0).span(1, 1).grab(true, true).build());
        // Default split of a quarter for the navigator and three quarters for the tabs, used until
        // saved weights are bound below.
        mainSash.setWeights(new int[] { 25, 75 });
        // Used only while the navigator is collapsed: it works out the navigator's narrow share of
        // the current width again.
        weightsListener = event -> mainSash.setWeights(calculateSplitWeights());
        String key = "AppWindow.lhs_rhs_sash.";
        // Sash weights are saved under a key for each monitor. While the navigator is collapsed,
        // the remembered expandedWeights are saved instead of the narrow weights, so a restart
        // opens at the expanded split.
        ShellUtils.bindSashWeights(mainShell, key, mainSash, event -> {
            if (mainSash.isDisposed())
                return;

            if (navigator2.isCollapsed())
                AppSettings.getInstance().getWeightStore().put(key + ShellUtils.getMonitorKey(mainShell), expandedWeights);
            else
                AppSettings.getInstance().getWeightStore().put(key + ShellUtils.getMonitorKey(mainShell), mainSash.getWeights());
        });
        // Reads back the weights that bindSashWeights restored, makes them the expanded split and
        // sets them again.
        expandedWeights = mainSash.getWeights();
        mainSash.setWeights(expandedWeights);
        navigator2.layout(true, true);
        // Two deferrals, an asyncExec and then a 10 ms timer, run the sash search after the
        // current events. Each step first checks that the shell is still alive.
        mainShell.getDisplay().asyncExec(() -> {
            if (mainShell.isDisposed())
                return;

            mainShell.getDisplay().timerExec(10, () -> {
                if (mainShell.isDisposed())
                    return;

                Control[] children;

                try {
                    children = mainSash.getChildren();
                } catch (SWTException e) {
                    // Error code 24 from getChildren ends the search quietly; any other
                    // SWTException is thrown on.
                    if (e.code == 24)
                        return;
                    else
                        throw e;
                }

                Control[] controls = children;
                int i = controls.length;
                int j = 0;

                while (j < i) {
                    Control control = controls[j];

                    // Only Sash children are handled, and the loop keeps the last one it finds.
                    if (control instanceof Sash) {
                        sash = (Sash) control;
                        // Keeps the sash's first listener of type 13 so the collapse and expand
                        // methods can remove it and add it back.
                        sashListener = control.getListeners(13)[0];
                        // Listener of type 4 on the sash. When it fires while the navigator is
                        // collapsed, the new split is worked out from the cursor and the navigator
                        // expands to it; while the navigator is expanded it does nothing.
                        control.addListener(4, event -> {
                            if (navigator2.isCollapsed()) {
                                Control rhs_sash = mainSash.getChildren()[0];
                                Control rhs = mainSash.getChildren()[1];
                                Rectangle rhs_bounds = rhs_sash.getBounds();
                                Rectangle rhs_bounds_1 = rhs.getBounds();
                                Rectangle sash_bounds = control.getBounds();
                                // Smallest width either pane may end with: 5 × 42 = 210 pixels, or
                                // 250 on Linux.
                                int pad = minPaneWidth * 5;
                                Point mousePoint = Display.getCurrent().getCursorLocation();
                                Control mouseControl = Display.getCurrent().getFocusControl();
                                // Span from the first pane's left edge to the second pane's right
                                // edge.
                                int secondPaneWidth = rhs_bounds_1.x + rhs_bounds_1.width - rhs_bounds.x;
                                int delta = 0;

                                // The cursor's x position relative to the focus control is used as
                                // the drag offset; with no focus control the offset stays 0.
                                if (mouseControl != null)
                                    delta = mouseControl.toControl(mousePoint).x;

                                rhs_bounds.width = rhs_bounds.width + delta;
                                rhs_bounds_1.x = rhs_bounds_1.x + delta;
                                rhs_bounds_1.width = rhs_bounds_1.width - delta;

                                // The first pane is clamped to pad. A collapsed 42-pixel navigator
                                // dragged by 100 pixels gives 142, which is raised to 210, and the
                                // second pane is moved to start after it.
                                if (rhs_bounds.width < pad) {
                                    rhs_bounds.width = pad;
                                    rhs_bounds_1.x = rhs_bounds.x + rhs_bounds.width + sash_bounds.width;
                                    rhs_bounds_1.width = secondPaneWidth - rhs_bounds_1.x;
                                }

                                // The second pane is then clamped the same way, and the first pane
                                // gives up the width.
                                if (rhs_bounds_1.width < pad) {
                                    rhs_bounds.width = secondPaneWidth - pad - sash_bounds.width;
                                    rhs_bounds_1.x = rhs_bounds.x + rhs_bounds.width + sash_bounds.width;
                                    rhs_bounds_1.width = pad;
                                }

                                // The two widths become the expanded weights, and expandSidebar
                                // then applies them.
                                expandedWeights = new int[] { rhs_bounds.width, rhs_bounds_1.width };
                                navigator2.expandSidebar();
                            }
                        });
                    }

                    ++j;
                }

            });
        });
        // The title is set now and again on every license change.
        updateTitle();
        LicenseChecker.getLicenseNotifier().addListener(this::updateTitle);
        // The window images belong to this window and are freed together with the shell.
        mainShell.addDisposeListener(event -> {
            Iterator image = images.iterator();
            while (image.hasNext()) {
                Image mainWindowImage = (Image) image.next();

                if (mainWindowImage != null)
                    mainWindowImage.dispose();
            }
        });

        // Start-up work is queued in order. The saved tab session is restored first, and the
        // start-up tabs and then the active client's start-up tasks follow in later queue turns,
        // so both see the restored tabs.
        runLater(() -> {
            SessionRestorer.restore(activeContext, consumer);
            runLater(this::openStartupTabs);
            runLater(() -> StartupTasks.run(instance.getDocumentTabs().getActiveClient()));
        });
    }

    private boolean shouldShowTeamSharing() {
        // The prompt is considered only once: the shown flag is set the first time the feature is
        // found enabled, whatever the result.
        if (!AppSettings.getInstance().isTeamSharingPromptShown() && Features.TEAM_SHARING.isEnabled()) {
            AppSettings.getInstance().setTeamSharingPromptShown(true);
            // True only when the user has not hidden the prompt and the license includes team
            // sharing.
            return !AppSettings.getInstance().isTeamSharingHidden() && LicenseChecker.hasFeature(LicenseFeature.TEAM_SHARING);
        }

        return false;
    }

    private void maybeShowTeamSharing() {
        if (shouldShowTeamSharing())
            getInstance().openMyResourcesTab();
    }

    public void openMyResourcesTab() {
        ClientHandle client = instance.getDocumentTabs().getActiveClient();
        AppTabItem myResourcesTab = MyResourcesPanel.findTab();
        MyResourcesPanel resources;

        // An open My Resources tab is reused; otherwise a panel and a closable tab are created on
        // the active client.
        if (myResourcesTab == null) {
            try {
                resources = MyResourcesPanel.create(client);
                myResourcesTab = client.getTabFactory().createTab(client, false);
                myResourcesTab.setShowClose(true);
                myResourcesTab.setText("My Resources and Team Sharing");
            } catch (SWTError e) {
                Logger.error(e, "My Resources and Team Sharing Tab cannot be created");
                return;
            }
        } else {
            resources = (MyResourcesPanel) myResourcesTab.getContent();
        }

        // The tab gets its panel, is selected and passes the focus to the panel; a reused tab
        // simply gets its own panel again.
        myResourcesTab.setControl(resources);
        client.setSelection(myResourcesTab);
        resources.setFocus();
    }

    private void openStartupTabs() {
        // True for a bare setup: encryption off, the default key store and no saved connections.
        boolean syncState = !SecuritySettings.getInstance().isEncryptionEnabled() && CryptoProvider.getInstance().getKeyStoreType() == KeyStoreType.DefaultKeyStore
                && ConnectionManager.getInstance().getConnections().isEmpty();
        boolean signedIn = LicenseChecker.getPrimaryLicense().isSignedIn();

        // A bare setup with no sign-in shows the welcome tab. openWelcomeTab answers true only
        // when its tab could not be created, and that ends start-up here. Every other case syncs
        // the account state first.
        if (syncState && !signedIn) {
            if (openWelcomeTab())
                return;
        } else {
            syncAccount();
        }

        // A bare setup with a signed-in user offers a new connection and closes the welcome tab.
        if (syncState && signedIn) {
            getConnectionApp().connectWithNewAllowed();
            WelcomePanel.closeTab();
        }
    }

    private void syncAccount() {
        // Reloads every tab and closes all editors.
        reloadTabs(true);

        // Unless the layout is locked, the navigator is toggled once when its state differs from
        // the collapsed flag stored at the last save.
        if (!SecuritySettings.getInstance().isLayoutLocked() && (StartupPreferences.isTreeCollapsed() != getInstance().getNavigator().isCollapsed())) {
            getInstance().getNavigator().toggleCollapsed();
        }
    }

    boolean openWelcomeTab() {
        // The welcome tab is marked as shown before anything else happens, even when creating it
        // fails.
        StartupPreferences.markWelcomeShown();
        ClientHandle client = instance.getDocumentTabs().getActiveClient();
        AppTabItem myResourcesTab = WelcomePanel.findTab();
        WelcomePanel resources;

        // An open welcome tab is reused; otherwise a panel and a closable tab are created.
        if (myResourcesTab == null) {
            try {
                resources = WelcomePanel.create(client);
                myResourcesTab = client.getTabFactory().createTab(client, false);
                myResourcesTab.setShowClose(true);
                myResourcesTab.setText("Welcome to Quartz Explorer");
                // On a first start no editor is open yet, so there is no toolbar to hide.
                EditorPanel editor = (EditorPanel) lookupContent(instance.getDocumentTabs(), EditorPanel.class);
                if (editor != null) {
                    editor.getToolbar().setVisible(false);
                }
            } catch (SWTError e) {
                Logger.error(e, "Welcome Tab cannot be created");
                // True tells openStartupTabs that the tab is missing.
                return true;
            }
        } else {
            resources = (WelcomePanel) myResourcesTab.getContent();
        }

        myResourcesTab.setControl(resources);
        client.setSelection(myResourcesTab);
        resources.setFocus();
        // False: the tab is shown.
        return false;
    }

    void setTabsEnabled(boolean enabled) {
        activeContext.setEnabled(enabled, false);
    }

    private void updateTitle() {
        // A title fixed through ShellUtils is never overwritten.
        if (!ShellUtils.isTitleFixed(mainShell))
            mainShell.setText(buildTitle());
    }

    /**
     * The title pieces are appended in a fixed order: product name, edition and platform, trial
     * marker, development marker, automation version. For a trial with no platform name the result
     * is "<product> for MongoDB - Full product trial", because trials leave out the edition.
     */
    private String buildTitle() {
        LicenseEdition edition = LicenseChecker.getPrimaryLicense();
        StringBuilder builder = new StringBuilder(LicenseChecker.getProductName());
        appendProductInfo(edition, builder);
        appendTrialInfo(edition, builder);
        appendDevelopmentInfo(builder);
        appendAutomationInfo(builder);
        return String.valueOf(builder);
    }

    private static void appendAutomationInfo(StringBuilder builder) {
        // Added only while the automation accessibility feature is on.
        if (Features.AUTOMATION_ACCESSIBILITY.isEnabled())
            builder.append(" Automation v").append(AutomationInfo.getVersion());
    }

    private static void appendDevelopmentInfo(StringBuilder builder) {
        // Development builds add " [development]". When ../.git/HEAD, resolved from the working
        // directory, is readable, its trimmed content goes after a comma; a read failure puts
        // "<unknown>" there instead.
        if (LicenseChecker.isDevelopmentBuild()) {
            builder.append(" [development");
            File headFile = new File("../.git/HEAD");

            if (headFile.canRead()) {
                String head = "<unknown>";

                try {
                    head = FileUtils.readFileToString(headFile, "UTF-8").trim();
                } catch (IOException iOException) {
                }

                builder.append(", ").append(head);
            }

            builder.append("]");
        }
    }

    private static void appendTrialInfo(LicenseEdition edition, StringBuilder builder) {
        if (edition.isTrial())
            builder.append(" - Full product trial");
    }

    private static void appendProductInfo(LicenseEdition edition, StringBuilder builder) {
        // With the ROBO feature on, neither the edition nor the platform is added.
        if (!Features.ROBO.isEnabled()) {
            if (!edition.isTrial() && !edition.isEditionHidden())
                builder.append(" ").append(edition.getEdition().displayString());

            String platform = Platform.getDisplayName();
            // A missing platform name falls back to "MongoDB".
            builder.append(" for ").append(platform != null ? platform : "MongoDB");
        }
    }

    public void expandTreeView() {
        // Expanding restores the remembered weights, removes the resize listener that held the
        // narrow width, and gives the sash its listener back.
        mainSash.setWeights(expandedWeights);
        mainShell.removeListener(11, weightsListener);
        if (null != sash)
            sash.addListener(13, sashListener);
        refreshLayout();
    }

    public void collapseTreeView() {
        // The current split is saved first; setting the collapsed weights before this would lose
        // it.
        expandedWeights = mainSash.getWeights();
        mainSash.setWeights(calculateSplitWeights());
        mainShell.addListener(11, weightsListener);
        if (null != sash)
            sash.removeListener(13, sashListener);
        refreshLayout();
    }

    private int[] calculateSplitWeights() {
        int width = mainShell.getClientArea().width;
        int[] weights = mainSash.getWeights();

        // Weights are parts of a million of the client width. At 1000 pixels wide and a scaled
        // width of 42, the navigator gets 42000 and the tabs 958000. The client width must not be
        // zero for the division.
        weights[0] = (1000000 * WidgetUtils.scaleWidth(minPaneWidth) / width);
        weights[1] = 1000000 - weights[0];
        return weights;
    }

	/**
	 * Maps each view class to the action that opens a new view of that kind; like the toolbar's
	 * entries, the actions take their target from the active tab or the tree selection.
	 */
	public Map createViewActions(final Shell shell) {
		// Keys are content classes. runViewAction matches a tab through isAssignableFrom, so one
		// entry also covers subclasses. This is a HashMap, so when two keys both match, which one
		// runs is not fixed.
		final Map actions = new HashMap();
		actions.put(IntelliShellTab.class, (Runnable) () -> openEditor(WINDOW_ID));
		actions.put(CollectionTab.class, (Runnable) () -> openCollectionOrView(WINDOW_ID));
		actions.put(VisualQueryTab.class, (Runnable) () -> openVisualQueryTab(shell));
		actions.put(AggregationTab.class, (Runnable) () -> openAggregationEditor(WINDOW_ID));
		actions.put(SqlTab.class, (Runnable) () -> getTreeWrapper().openConnectionTab());
		actions.put(SchemaTab.class, (Runnable) () -> openSchemaView());
		// The map-reduce entry goes through refreshActive, which opens map-reduce for the active
		// tab or for the tree selection.
		actions.put(MapReduceTab.class, (Runnable) () -> refreshActive());
		actions.put(ProfilerTab.class, (Runnable) () -> openQueryProfiler());
		// Compare tabs and compare-result tabs both start a data compare and sync.
		actions.put(CompareTab.class, (Runnable) () -> runImport(TransferType.DCS));
		actions.put(CompareResultTab.class, (Runnable) () -> runImport(TransferType.DCS));
		actions.put(UsersTab.class, (Runnable) () -> openUsersTabForSelection());
		actions.put(ClusterTab.class, (Runnable) () -> openClusterTab(shell));
		actions.put(ShardingTab.class, (Runnable) () -> openShardingTab(shell));
		actions.put(IndexManagerTab.class, (Runnable) () -> {
			// The index manager opens for the data of the first selected tree item; an empty
			// selection does nothing.
			final TreeItem[] items = navigator2.getMenuOwner().getSelectedTreeItems();
			if (!isEmpty(items)) showNode(items[0].getData());
		});
		actions.put(RolesTab.class, (Runnable) () -> openRolesTabForSelection());
		actions.put(PerformanceTab.class, (Runnable) () -> openPerformanceTab(shell));
		actions.put(TransferTaskTab.class, (Runnable) () -> openTransferTaskTab(shell));
		actions.put(LogsTab.class, (Runnable) () -> openLogsTab(shell));
		// Data masking goes through runImport with its own transfer type.
		actions.put(DataMaskingTab.class, (Runnable) () -> runImport(TransferType.DATA_MASKING));
		actions.put(TasksTab.class, (Runnable) () -> openTasks());
		actions.put(AssistantTab.class, (Runnable) () -> openAssistantTab(shell));
		actions.put(QueryManagerTab.class, (Runnable) () -> openQueryManager());
		return actions;
	}

	/**
	 * Opens a new view of the same kind as the one shown in the given tab; falls back to the home page.
	 */
	public void openNewTab(final ConnectionTab tab) {
		// A null or disposed tab does nothing, and neither does a disposed shell.
		if (isGone(tab)) {
			return;
		}
		final Shell shell = tab.getShell();
		if (WidgetUtils.isDisposed(shell)) {
			return;
		}
		// A view action that matches the class of the active content takes over. The fallbacks
		// below run only when no action matches or the tab has no content.
		if (runViewAction(getActiveContentClass(tab))) {
			return;
		}
		final QueryEditorTab queryEditor = (QueryEditorTab) lookupContent(tab, QueryEditorTab.class);
		final ScriptEditorTab scriptEditor = (ScriptEditorTab) lookupContent(tab, ScriptEditorTab.class);
		final IntelliShellTab intelliShell = (IntelliShellTab) lookupContent(tab, IntelliShellTab.class);
		// Each lookup checks the tab's content for one type; the first type found, in this order,
		// decides what opens.
		if (queryEditor != null) {
			// The query editor tabs are the SQL query tabs; a new one opens as the tree's Open SQL does.
			getTreeWrapper().openConnectionTab();
		} else if (isExportView(tab)) {
			openExportView(shell);
		} else {
			final ExportTaskPanel exportTask;
			if ((exportTask = (ExportTaskPanel) lookupContent(tab, ExportTaskPanel.class)) != null) {
				openExportTask(shell, exportTask);
			} else if (lookupContent(tab, IntelliShellTab.class) != null) {
				// An IntelliShell tab starts a new script in itself.
				intelliShell.openNew();
			} else if (scriptEditor != null) {
				scriptEditor.openNew();
			} else {
				final ScriptTaskPanel scriptTask;
				if ((scriptTask = (ScriptTaskPanel) lookupContent(tab, ScriptTaskPanel.class)) != null) {
					openScriptTask(shell, scriptTask);
				} else if (lookupContent(tab, StatusTab.class) == null && lookupContent(tab, StatsTab.class) == null) {
					// When the home page is already in this tab, navigation is enabled but back
					// and forward are turned off.
					if (tab.findContent(WelcomePanel.class) != null) {
						updateTabNavigation(shell, true);
						editorPanel.getTabNavigator().setBackEnabled(false);
						editorPanel.getTabNavigator().setForwardEnabled(false);
					} else {
						// Otherwise the welcome tab opens, the collection tabs are refreshed when
						// this is the main window and auto-refresh is on, and navigation is
						// enabled.
						openWelcomeTab();
						if (needsRefresh(shell)) {
							refreshAll();
						}
						updateTabNavigation(shell, true);
					}
				} else {
					// Status and stats tabs open a new server status view; any other tab that
					// reaches this far gets the home page above.
					openStatusTab(shell);
				}
			}
		}
	}

	private boolean runViewAction(final Class model) {
		// Answers false for a null class or when no key is a supertype of it.
		if (model != null) {
			for (Map.Entry entry : (Set<Map.Entry>) menuMappings.entrySet()) {
				if (((Class) entry.getKey()).isAssignableFrom(model)) {
					((Runnable) entry.getValue()).run();
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isGone(final ConnectionTab tc) {
		// Null counts as gone, so callers need only this one check.
		return tc == null || tc.isDisposed();
	}

	/**
	 * Opens a new import when the shell's active tab is an import, else a new export, from the
	 * tabs of that shell.
	 */
	private void openExportView(final Shell shell) {
		final ConnectionTab tab = ConnectionTab.forShell(shell);
		if (isGone(tab)) {
			return;
		}
		// An export or archive export tab leads to runExport on the tab; any other tab leads to
		// the client-handle overload, which opens the import wizard.
		if (lookupContent(tab, ExportTab.class) != null || lookupContent(tab, ArchiveExportTab.class) != null) {
			runExport(tab);
		} else {
			runExport(tab.getClientHandle());
		}
	}

	/**
	 * The export wizard for the sources picked in the export source dialog; finishing it opens the
	 * export tab in the folder's connection tab. A query source is exported as a collection whose
	 * query the export tab's unit holds.
	 */
	private void openExportWizard(final ExportSourceType sourceType, final List sources, final String origin,
			final TabFolderPanel iyf) {
		final ListExportWizard wizard = new ListExportWizard(sources);
		// The export tab opens only when the wizard dialog returns 0, and the format chosen in the
		// wizard goes with it.
		if (new T3WizardDialog(iyf.getShell(), wizard).open() == 0) {
			openExportTab(sources, wizard.getExportFormat(), origin, iyf);
		}
	}

	/** New on a saved export task's tab starts another export, as on any export tab. */
	private void openExportTask(final Shell shell, final ExportTaskPanel panel) {
		// The panel is not read; another export starts just as it would from any export tab.
		openExportView(shell);
	}

	/** New on a script task's tab opens another, empty script task beside it. */
	private void openScriptTask(final Shell shell, final ScriptTaskPanel panel) {
		final ConnectionTab tab = ConnectionTab.forShell(shell);
		if (!isGone(tab)) {
			// A null source list opens an empty script task.
			openIntelliShellScriptTab(null, tab.getClientHandle());
		}
	}

	/** A script editor starts an empty script in itself, and stays the view asked for. */
	private Object openNewScriptEditor(final ScriptEditorTab from) {
		from.openNew();
		return from;
	}

	/** Opens a new, unsaved task (such as a BSON folder import) in the folder's connection tab. */
	private void openTab(final Spec spec, final TabFolderPanel iyf) {
		// Passes -1 as the index.
		DocumentTabs.getInstance().openSpec(iyf.getConnectionTab(), -1, spec);
	}

	/** The home page of the main window refreshes the open tabs when the user has turned auto-refresh on. */
	private boolean needsRefresh(final Shell shell) {
		// Only the main window's home page triggers the refresh.
		return isMainShell(shell) && AppSettings.current().isAutoRefreshEnabled();
	}

	/** Reloads the results of every open collection tab. */
	public void refreshAll() {
		refreshTabs();
	}

	/** Opens a new server status for the server of the active tab, or of the tree selection. */
	private BaseStatsTab openStatusTab(final Shell shell) {
		// Answers null, after resolveViewConnection has shown its warning, when neither the active
		// tab nor the tree names a server.
		final Connection2 connection = resolveViewConnection(shell, "Server Status");
		if (connection == null) {
			return null;
		}
		// The tab is built on the active context's client handle, placed on a closable item,
		// titled "admin" and then read.
		final ServerStatusTab tab = ServerStatusTab.create(activeContext.getClientHandle(), this, connection);
		createTab("Server Status", tab);
		tab.setTitle("admin");
		tab.refresh();
		return tab;
	}

	/**
	 * Opens a visual query on the collection of the active tab, or else on the collection selected
	 * in the tree; without either it asks for a collection to be selected.
	 */
	VisualQueryTab openVisualQueryTab(final Shell shell) {
		final BaseTab tab = (BaseTab) lookupContent(activeContext, BaseTab.class);
		final Connection2 connection;
		final String databaseName;
		final String collectionName;
		// The active tab is used only when busy is off, it has a connection and its collection
		// name is valid. A placeholder such as "<collection>" or a blank name sends the lookup to
		// the tree.
		if (tab != null && !busy && tab.getConnection() != null && !isInvalidName(tab.getCollectionName())) {
			connection = tab.getConnection();
			databaseName = tab.getDatabaseName();
			collectionName = tab.getCollectionName();
		} else {
			final TreeItem[] items = navigator2.getTree().getSelectedTreeItems();
			// Only the first selected tree item counts, and it must be a collection.
			final Object data = isEmpty(items) ? null : items[0].getData();
			if (!(data instanceof CollectionInfo)) {
				MessageDialogs.showWarning(shell, "Visual Query", "Please select a collection in the connection tree in the left-hand pane.");
				return null;
			}
			final CollectionInfo collection = (CollectionInfo) data;
			connection = collection.getConnection();
			databaseName = collection.getDatabaseName();
			collectionName = collection.getName();
		}
		final ClientHandle handle = activeContext.getClientHandle();
		final AppTabItem item = activeContext.createTabItem(handle);
		item.setShowClose(true);
		// The item text names the collection through the connection's context string.
		item.setText("Visual Query: " + Connection2.getCollectionContext(connection, databaseName, collectionName));
		final VisualQueryTab visualQuery = new VisualQueryTab(handle, getConnectionApp().getDocsView(), connection,
				databaseName, collectionName);
		item.setControl(visualQuery);
		activeContext.showTabItem(item);
		return visualQuery;
	}

	private boolean isExportView(final ConnectionTab tc) {
		// Any of the six export or import tab types makes the tab an export view.
		return lookupContent(tc, ExportTab.class) != null || //
				lookupContent(tc, ImportTab.class) != null || //
				lookupContent(tc, ArchiveExportTab.class) != null || //
				lookupContent(tc, BsonArchiveImportTab.class) != null || //
				lookupContent(tc, SqlImportTab.class) != null || //
				lookupContent(tc, CsvImportTab.class) != null;
	}

	public boolean confirmExit() {
		// Counts operations that are running, started by the user and abortable; other operations
		// do not hold the exit back.
		final int operations = (int) navigator2.getOperationsController().getTasks().stream()
				.filter(op -> op.getState() == TaskState.RUNNING && op.isUserTask() && op.isAbortable()).count();
		// When any are counted, the operations area is shown so the user can see them before
		// answering.
		if (operations > 0) {
			navigator2.revealOperations();
			return confirmExitWithOperations(operations);
		}
		return true;
	}

	private boolean confirmExitWithOperations(final int count) {
		String message;
		// One operation gets the singular sentence; 3 operations give "There are still 3
		// operations running in the background."
		if (count == 1) {
			message = "There is still 1 operation running in the background.";
		} else {
			message = String.format("There are still %d operations running in the background.", count);
		}
		message += "\n\nClosing " + AppInfo.getProductName()
				+ " will abort the operations. Do you want to exit anyway?";

		// True when the user chooses Exit.
		return Dialogs.confirm(mainShell, "Running operations", message, "Exit");
	}

	public void markExiting() {
		// From here on isInitialised answers true and isReady answers false; the controller's
		// documents view is then refreshed.
		exiting = true;
		appService.refreshDocsView();
	}

	public void closeThen(final Runnable task) {
		// The listener is added before close, so it sees this close and runs the task.
		mainShell.addShellListener(new CloseListener(this, task));
		mainShell.close();
	}

	public void openFiles(final EditableDocument document, final List<File> selectedFiles) {
		// The editors that open script files are also script views.
		final ScriptView view = (ScriptView) document;
		// The ScriptView cast above runs before this check, so document must be a ScriptView even
		// when no files are given.
		if (selectedFiles.isEmpty()) {
			return;
		}
		// The work runs on a named background thread. Dialogs go to the UI thread through
		// syncCall, syncExec or asyncExec, and openView blocks only this thread.
		new NamedThread(() -> {
			// The first file opens into the given view. After each successful open newView is
			// reset to null, so the next file asks openView for a fresh view of the same kind.
			ScriptView newView = view;
			final Map<File, Exception> errors = new HashMap<>();
			final List<File> filesToRemove = new ArrayList<>();

			Boolean skipUnsupported = null;

			for (final File file : selectedFiles) {
				// Files that are too large are set aside without asking and reported after the
				// loop.
				if (ScriptFiles.isTooLarge(file)) {
					filesToRemove.add(file);
					continue;
				}

				Pair<Boolean, String> fileType = ScriptFiles.checkFileType(file);
				// The first element of the pair flags a type that may not be supported; the second
				// is the type's name, used in the one-file message.
				if (fileType.getFirst()) {
					// Ask only once whether files of an unsupported type are to be opened anyway
					if (skipUnsupported == null) {
						String confirmMsg = selectedFiles.size() > 1
								? "Some of the selected files type might not be supported. Do you still want to try open them?"
								: String.format(
										"The selected file is of file type '%s' and might not be supported. " + //
												"Do you still want to try open it?",
										fileType.getSecond());
						// skipUnsupported holds the negated answer. Yes means open flagged files
						// anyway; No means every flagged file, this one and later ones, is
						// skipped. The question is asked only once.
						skipUnsupported = !mainShell.getDisplay().syncCall(() -> //
						Dialogs.askQuestion( //
								AppWindow.this.getShell(), Plurals.pluralize("Unsupported file", selectedFiles.size()), confirmMsg));
					}
					if (skipUnsupported) {
						filesToRemove.add(file);
						continue;
					}
				}

				if (newView == null) {
					// This may wait up to 30 seconds; a null result leaves the file unopened
					// without an error.
					newView = (ScriptView) openView(view, "openScript");
				}

				if (newView != null) {
					try {
						newView.openFile(file.getPath());
						newView = null;
					} catch (final Exception e) {
						// Errors are kept per file and shown together after the loop.
						errors.put(file, e);
					}
				}
			}

			if (!filesToRemove.isEmpty()) {
				int allSelectionCount = selectedFiles.size();
				// The caller's list is changed in place, so it must be modifiable.
				selectedFiles.removeAll(filesToRemove);

				// The size message is left out once the user chose to skip unsupported files,
				// because those skipped files are in the same removed list.
				if (skipUnsupported == null || !skipUnsupported) {
					final String errorMsg = allSelectionCount > 1 //
							? "Some of the selected files are bigger than 20MB and could not be opened."
							: "The selected file is bigger than 20MB and could not be opened. Please select another file.";

					mainShell.getDisplay().asyncExec(
							() -> MessageDialog.openError(getShell(), Plurals.pluralize("Unsupported file", allSelectionCount), errorMsg));
				}

				// With nothing left to open, the thread ends here.
				if (selectedFiles.isEmpty()) {
					return;
				}
			}

			// A view opened for a file that then failed to load is still brought forward; the
			// original view is not.
			if (newView != null && newView != view) {
				final ScriptView finalView = newView;
				mainShell.getDisplay().syncExec(() -> ScriptFiles.showView(finalView));
			}

			// Show the errors raised while opening the files.
			if (!errors.isEmpty()) {
				// One error dialog covers all failures and is titled with the view type's name.
				final ViewType viewType = view.getViewType();
				mainShell.getDisplay().asyncExec(() -> Dialogs.showError(
						AppWindow.this.getShell(), viewType.getName() + " Errors", formatErrors(errors)));
			}
		}, "App::openScript").start();
	}

	public void executeFromPanel(final TabContentComposite _panel) {
		// Saves the state of the panel's tab item and restores it as a snapshot through the same
		// connection tab into the panel's folder.
		final TabFolderPanel cf = (TabFolderPanel) _panel.getTabFolder();
		final ConnectionTab tc = cf.getConnectionTab();
		final Map content = tc.saveState(_panel.getTabItem(), true);
		tc.restoreState(cf, new TabSnapshot(content), false);
	}

	/**
	 * Opens a view like the given one on the UI thread and waits for it.
	 *
	 * @param from the view to open a new one like
	 * @param name the name of the request
	 * @return the opened view, or <code>null</code> if none was opened in time
	 */
	private Object openView(final Object from, final String name) {
		// A new monitor is made for each call. It is held while the request is queued and released
		// only by wait, so the UI callback, which must take the monitor to notify, cannot notify
		// before this thread waits, and no notification is lost.
		final Object monitor = new Object();
		synchronized (monitor) {
			final AtomicReference<Object> viewRef = new AtomicReference<>();
			// On the UI thread, dispatchView reports either the view or an exception, and both
			// paths wake the waiting thread; the failure path shows the error first.
			mainShell.getDisplay().asyncExec(() -> dispatchView(from, p -> {
				viewRef.set(p);
				synchronized (monitor) {
					monitor.notify();
				}
			}, (Consumer<Exception>) e -> {
				Dialogs.showException(getShell(), "Error Opening View", e);
				synchronized (monitor) {
					monitor.notify();
				}
			}, name));
			try {
				// Wait at most 30 seconds for the view.
				monitor.wait(30000);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Null after a failure, a timeout or an interrupt. Called on the UI thread, this
			// method would wait the full 30 seconds because the callback could not run.
			return viewRef.get();
		}
	}

	private void dispatchView(final Object from, final Consumer onSuccess,
			final Consumer onFailure, final String name) {
		if (from instanceof IntelliShellTab) {
			// A busy session cannot take another script, so a new tab on the same connection and
			// database is opened in the same folder and its content is handed on instead.
			final IntelliShellTab shell = (IntelliShellTab) from;
			if (shell.getSession().isBusy()) {
				openShell(shell.getTabFolder(), shell.getConnection(), shell.getCurrentDatabase(), null, null, null, null,
						p -> onSuccess.accept(p.getContent()), onFailure, null, null, name);
			} else {
				onSuccess.accept(from);
			}
		} else if (from instanceof CollectionTab) {
			final CollectionTab cm = (CollectionTab) from;
			// A collection tab opens a new collection tab on the same connection tab, database and
			// collection.
			onSuccess.accept(CollectionTabs.open(
					cm.getTabFolder().getConnectionTab(), cm.getDatabaseName(), cm.getCollectionName(), cm.getConnection()));
		} else if (from instanceof QueryEditorTab) {
			// Among query editors, an SQL tab opens a new SQL tab, and any other query editor is
			// cast to an aggregation tab.
			onSuccess.accept(from instanceof SqlTab ? openSqlFromWindow((SqlTab) from)
					: openEditorFromWindow((AggregationTab) from));
		} else if (from instanceof ScriptEditorTab) {
			// Script editors start an empty script in themselves and are returned as the view.
			onSuccess.accept(openNewScriptEditor((ScriptEditorTab) from));
		} else if (from instanceof MapReduceTab) {
			onSuccess.accept(openMapReduceFromWindow((MapReduceTab) from));
		} else {
			// Any other source is reported as a failure.
			onFailure.accept(new Exception("Unknown prototype: " + from));
		}
	}

	private String formatErrors(final Map<File, Exception> errors) {
		// Sorted by File, which orders by path, with one "name: message" line per file.
		return errors.entrySet().stream() //
				.sorted(Comparator.comparing(e -> e.getKey())) //
				.map(p -> p.getKey().getName() + ": " + p.getValue().getMessage()) //
				.collect(Collectors.joining("\n"));
	}

	/**
	 * Passes the editor state to the editor context of the current shell.
	 */
	public void applyEditorState(final boolean canPaste, final boolean canUndo) {
		// Only the current shell's builder is updated; nothing happens when that shell has none.
		final MainMenuBuilder g = findEditor(getShell());
		if (g != null) {
			g.updateEditActions(canPaste, canUndo);
			g.setPasteEnabled(canPaste);
		}
	}

	public MainMenuBuilder findEditor(final Shell sh) {
		// Null for a disposed or null shell, and for a shell with no registered builder.
		if (WidgetUtils.isDisposed(sh)) {
			return null;
		}
		return (MainMenuBuilder) editors.get(sh);
	}

	public Collection<MainMenuBuilder> getEditors() {
		// A live view of the map's values.
		return editors.values();
	}

	void disposeResources() {
		// Preferences are applied only once the controller is set; the collection tabs are
		// refreshed in either case.
		if (appService != null) {
			appService.applyPreferences();
		}
		refreshTabs();
	}

	public void openIntellishellTaskFor(final TabFolderPanel iyf) {
		final Object ti = null;
		final DatabaseMenuOwner icon = navigator2.getMenuOwner();
		// The tree's selection is used only while the tree has the focus; otherwise a null
		// selection makes openIntellishellTask ask for a collection.
		if (icon.isFocused()) {
			openIntellishellTask(icon.getSelectedItems(), iyf);
		} else {
			openIntellishellTask((List) null, iyf);
		}
	}

	public void openIntellishellTask(final List selection, final TabFolderPanel iyf) {
		// The feature check comes first, before any dialog.
		if (!AppInfo.checkFeature(getShell(), Feature.INTELLISHELL_SCRIPT_TASK)) {
			return;
		}
		final List validColls = new ArrayList();
		if (CollectionUtils.isNotEmpty(selection)) {
			for (final TreeNode d : (List<TreeNode>) selection) {
				// Only collection and view nodes count, so a database node on its own leaves the
				// list empty.
				if (d instanceof CollectionNode || d instanceof ViewNode) {
					validColls.add(d);
				}
			}
		}

		// With nothing usable selected, the collection dialog asks for one; any result other than
		// 0 cancels.
		if (CollectionUtils.isEmpty(selection) || CollectionUtils.isEmpty(validColls)) {
			/* If no collection selected, open a prompter dialog. */
			final ScriptTaskCollectionDialog dialog = new ScriptTaskCollectionDialog(iyf.getShell(), null);
			if (dialog.open() != 0) {
				return;
			}
			validColls.add(dialog.getSelectedCollection());
		}
		openIntelliShellScriptTab(validColls, iyf);
	}

	/**
	 * Runs the export for the active tab folder.
	 */
	public void openDefault() {
		// activeContext is cast to a folder panel.
		runExport((TabFolderPanel) activeContext);
	}

	/**
	 * Exports the selection of the navigator, the current documents view, or a source chosen in a dialog.
	 *
	 * @param iyf the tab folder the export is run from
	 */
	public void runExport(final TabFolderPanel iyf) {
		// Restricted connections show their message and export nothing.
		if (ConnectionGuard.isRestricted()) {
			ConnectionGuard.showRestrictedMessage(getShell());
			return;
		}
		final ConnectionTab tc = iyf.getConnectionTab();
		final TabContentComposite ib = tc.getActiveContent();
		final DatabaseMenuOwner err = navigator2.getMenuOwner();
		// With the tree not focused and busy off, an active documents view exports its own
		// documents; any other tab opens the export source dialog.
		if (!err.isFocused() && !busy) {
			if (ib instanceof DocumentsView) {
				((DocumentsView) ib).exportDocuments();
				return;
			}
			final ExportSourceModel model = new ExportSourceModel();
			final ExportSourceDialog pro = new ExportSourceDialog(
					iyf.getShell(), model, Set.of(TransferType.EXPORT));
			// A result of 0 goes on to the export wizard for the chosen sources, 1 does nothing,
			// and any other code opens the provider chosen in the dialog.
			final int tabId = pro.open();
			if (tabId == 0) {
				openExportWizard(
						model.getSourceType(), model.getSelection(), "T3WizardDialog", iyf);
			} else if (tabId != 1) {
				DocumentTabs.getInstance().openProvider(tc, (TransferProvider) pro.getSelectedProvider());
			}
			return;
		}
		// With the tree focused or busy set, the tree exports its own selection.
		err.exportSelected();
	}

	public void hideShell() {
		// Shows the new-task dialog over the main shell.
		showDialog(getShell());
	}

	public boolean runImportAction(final TransferType type, final ValueTriple selection,
			final TabFolderPanel iyf) {
		if (getShell().isDisposed()) {
			return false;
		}
		boolean added = true;
		final DatabaseMenuOwner icon = navigator2.getMenuOwner();
		// Pair of the selected connection and the (database, collection) names selected under it,
		// or null.
		final Pair filter = icon.getSelectedCollectionsByConnection();
		final ConnectionInfo dc = selection == null ? null : (ConnectionInfo) selection.first;
		final UUID tcid = dc == null ? null : dc.getId();
		// Without a selection, the database and collection names are empty strings and the
		// connection is null.
		final String dbName = selection == null ? "" : (String) selection.second;
		final String colName = selection == null ? "" : (String) selection.third;
		// The read-only check runs before any type is handled; a refusal shows its dialog and
		// answers false.
		if (!checkReadOnly(
				selection, type, (PanelOwner) lookupContent(iyf.getConnectionTab(), PanelOwner.class))) {
			return false;
		}
		// JSON, CSV, collection and BSON archive imports always count as added. The SQL,
		// migration, compare, reschema and data masking branches return whether their tab opened,
		// since their license check may refuse. Types without a branch also answer true.
		switch (type) {
		case JSON_IMPORT:
			openJsonImportTab(dc, dbName, colName, iyf);
			break;
		case CSV_IMPORT:
			openCsvImportTab(dc, dbName, colName, iyf);
			break;
		case COLLECTION_IMPORT:
			openCollectionImportTab(dc, dbName, colName, iyf);
			break;
		case SQL_IMPORT:
			added = openSqlImportTab(dc, dbName, colName, iyf);
			break;
		case MIGRATION_FROM_SQL:
			added = openMigrationFromSqlTab(tcid, dbName, iyf);
			break;
		case MIGRATION_TO_SQL:
			// Migration to SQL takes every selected namespace; without a pair from the tree the
			// list is empty.
			List<Pair<String, String>> namespaces = Collections.emptyList();
			if (filter != null) {
				namespaces = (List<Pair<String, String>>) filter.getSecond();
			}
			added = openMigrationToSqlTab(dc, namespaces, iyf);
			break;
		case BSON_ARCHIVE_IMPORT:
			openBsonArchiveImportTab(dc, dbName, colName, iyf);
			break;
		case BSON_FOLDER_IMPORT:
			// A BSON folder import starts with an empty folder path on the selected connection's
			// id.
			openTab(new BsonFolderSource("", tcid), iyf);
			break;
		case DCS:
			final List coll = icon.getSelectedCollections();
			// One selected collection becomes the compare view's starting collection; with none or
			// several it starts empty.
			added = openCompareSync(dc, coll.size() != 1 ? null : collectionRef((CollectionInfo) coll.get(0)), iyf);
			break;
		case RESCHEMA:
			// Reschema takes the first namespace selected in the tree when there is one, and the
			// passed selection otherwise.
			if (filter != null) {
				final List<Pair<String, String>> names = (List<Pair<String, String>>) filter.getSecond();
				if (!names.isEmpty()) {
					added = openReschemaTab(
							dc, names.get(0).getFirst(), names.get(0).getSecond(), iyf);
					break;
				}
			}
			added = openReschemaTab(dc, dbName, colName, iyf);
			break;
		case DATA_MASKING:
			ConnectionInfo dc2 = null;
			List<Pair<String, String>> names = new ArrayList<>();
			// With the tree focused, data masking takes the grouped selection, or else the first
			// selected collection's connection with no names. Without the focus it takes the
			// passed triple as its single namespace.
			if (icon.isFocused()) {
				if (filter != null) {
					dc2 = (ConnectionInfo) filter.getFirst();
					names = (List<Pair<String, String>>) filter.getSecond();
				} else {
					final List colls = icon.getSelectedCollections();
					if (!colls.isEmpty()) {
						dc2 = ((CollectionInfo) colls.get(0)).getConnection();
					}
				}
			} else if (selection != null) {
				dc2 = (ConnectionInfo) selection.first;
				names.add(Pair.create((String) selection.second, (String) selection.third));
			}
			added = openDataMasking(dc2, names, iyf);
			break;
		default:
		}
		return added;
	}

	/** A collection selected in the tree as the compare view takes its starting collection. */
	private static CollectionRef collectionRef(final CollectionInfo collection) {
		return new CollectionRef() {
			@Override
			public UUID getConnectionId() {
				return collection.getConnectionId();
			}

			@Override
			public ConnectionInfo getConnection() {
				return collection.getConnection();
			}
		};
	}

	public boolean runImport(final TransferType providerType) {
		// The target is the session context's active tab folder.
		return runImportFor(providerType, (TabFolderPanel) activeContext.getActiveTabFolder());
	}

	/**
	 * Runs the import the new-task dialog chose, from the tab folder of the given handle.
	 */
	public boolean runImportFor(final DialogAction action, final ClientHandle client) {
		// The dialog action is mapped to its transfer type.
		return runImportFor(action.getTransferType(), (TabFolderPanel) client);
	}

	public boolean runImportFor(final TransferType providerType,
			final TabFolderPanel iyf) {
		if (getShell().isDisposed()) {
			return false;
		}
		final PanelOwner ti = (PanelOwner) lookupContent(
				iyf.getConnectionTab(), PanelOwner.class);
		/*
		 * Unless the navigator is active, a collection tab supplies the source.
		 */
		final DatabaseMenuOwner err = navigator2.getMenuOwner();
		// The tree's target is used when the tree has the focus, busy is set, or the active
		// content is not exactly CollectionTab; a subclass does not count, since getClass is
		// compared. Otherwise the open collection tab supplies the connection, database and
		// collection.
		final boolean select = err.isFocused() || busy;
		final ValueTriple md = //
				(select || ti == null || !ti.getClass().equals(CollectionTab.class)) ? asTriple(err.getSelectionTarget())
						: new ValueTriple(
								ti.getConnection(), ti.getDatabaseName(), ti.getCollectionName());
		return runImportAction(providerType, md, iyf);
	}

	/**
	 * The tree's (connection, database, collection) target in the triple form the import actions
	 * take; null when the selection names no target.
	 */
	private static ValueTriple asTriple(final ActionResult target) {
		return target == null ? null : new ValueTriple(target.connection, target.databaseName, target.collectionName);
	}

	/**
	 * @param md           the source
	 * @param providerType the type of the provider. If it {@link TransferType#ignoreReadOnly()} then return true
	 *                     immediately.
	 * @param ti           the panel of the current tab, may be <code>null</code>
	 * @return whether the action is allowed
	 */
	boolean checkReadOnly(final ValueTriple md, final TransferType providerType,
			final PanelOwner ti) {
		// Types that ignore read-only locks pass at once.
		if (providerType.ignoreReadOnly()) {
			return true;
		}
		// The tab checks apply only to content whose class is exactly CollectionTab.
		if (ti != null && ti.getClass().equals(CollectionTab.class)) {
			// A projected-out id blocks the action unless the type ignores that; the hint is shown
			// in the tab as well as the error dialog.
			if (ti.isIdProjectedOut() && !providerType.ignoreIdFieldProjectedOut()) {
				ti.showIdProjectedOutHint();
				Dialogs.showError(getShell(),
						"Read-Only Lock",
						String.format("This collection is set to read-only by default "
								+ "as document id is projected out, %s is not allowed.",
								providerType.getDescription()));
				return false;
			} else if (ti.isReadOnly()) {
				// The tab's read-only lock blocks every type that the earlier check did not let
				// through.
				Dialogs.showError(getShell(),
						"Read-Only Lock",
						String.format("Read-only lock has been enabled, "
								+ "%s is not allowed.",
								providerType.getDescription()));
				return false;
			} else if (!ti.isReadOnly() && md != null &&
					((ConnectionInfo) md.first).equals(ti.getConnection())) {
				final Object db = md.second;
				final Object col = md.third;
				if (db == ti.getDatabaseName() &&
						col == ti.getCollectionName()) {
					return true;
				}
			}
		}
		// Last, the read-only setting of the source connection blocks the action, with the guard's
		// message.
		if (md != null && ((ConnectionInfo) md.first).getSettings().isReadOnly()) {
			ConnectionGuard.showReadOnlyMessage(getShell(),
					providerType.getDescription());
			return false;
		}
		// With no source and no locked tab, the action is allowed.
		return true;
	}

	public void runCurrent() {
		// Passes the session context's active tab folder.
		runExport(activeContext.getActiveTabFolder());
	}

    void runExport(ClientHandle handle) {
        // Opens the import wizard with six import types offered.
        DatabaseMenuOwner menu = navigator2.getDatabaseMenu();
        ImportWizardModel model = new ImportWizardModel();
        ImportWizardDialog dialog = new ImportWizardDialog(handle.getShell(), model,
                Set.of(ImportType.JSON_IMPORT, ImportType.CSV_IMPORT, ImportType.SQL_IMPORT,
                ImportType.BSON_ARCHIVE_IMPORT, ImportType.BSON_FOLDER_IMPORT, ImportType.COLLECTION_IMPORT));
        // The menu state is read before the dialog opens and compared after it closes.
        boolean wasEnabled = menu.isEnabled();
        int open = dialog.open();
        if (open == 0) {
            ImportResult result = model.getResult();
            // When the menu went from enabled to disabled while the dialog was open, the target
            // taken from the menu's selection is used directly; otherwise runImportFor chooses
            // between the tab and the tree.
            if (!menu.isEnabled() && wasEnabled) {
                startImport(result.getTaskType(), menu.getSelectionTarget(), handle);
            } else {
                startImport(result.getTaskType(), handle);
            }
        } else if (open != 1) {
            // Codes other than 0 and 1 open the follow-up provider that the dialog chose.
            DocumentTabs.getInstance().openProvider(handle.getConnectionTab(), dialog.getFollowUp());
        }
    }

    /** Starts the import the wizard chose against the given tree target. */
    private void startImport(ImportType type, ActionResult target, ClientHandle handle) {
        // The type is mapped by enum name, so every ImportType offered must have a TransferType of
        // the same name, or valueOf throws IllegalArgumentException.
        runImportAction(TransferType.valueOf(type.name()), asTriple(target), (TabFolderPanel) handle);
    }

    /** Starts the import the wizard chose; the source comes from the handle's tab or the tree. */
    private void startImport(ImportType type, ClientHandle handle) {
        runImportFor(TransferType.valueOf(type.name()), (TabFolderPanel) handle);
    }

    private void updateTabNavigation(Shell shell, boolean enabled) {
        // A shell without a builder is skipped.
        MainMenuBuilder builder = findEditor(shell);
        if (builder == null) {
            return;
        }
        // Cycling is allowed only when navigation is enabled and the main window holds more than
        // one tab, whichever shell is passed in.
        boolean cycling = enabled && hasMultipleTabs();
        builder.getTabNavigator().setEnabled(enabled, cycling);
    }

    /** Whether the main window currently holds more than one tab. */
    private boolean hasMultipleTabs() {
        ConnectionTab tab = ConnectionTab.findByShell(mainShell);
        if (tab == null) {
            return false;
        }
        ClientHandle handle = tab.getHandle();
        if (WidgetUtils.isDisposed(handle)) {
            return false;
        }
        return handle.getItemCount() > 1;
    }

    public void enableGlobalActions() {
        // Turns the six global tool groups on together.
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

    public void onCollectionTabSelected(Shell shell) {
        // Collection tabs get the fullest tool set, with the window menu left out on macOS. The
        // handlers below follow the same steps: apply a toolbar state to the shell's builder,
        // enable the global actions only for the main window, then update tab navigation. Handlers
        // that call findEditor without a null check expect the shell to be registered.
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
        // Runs through the panel on the UI thread; a running task adds Stop to the toolbar.
        WidgetUtils.runOnUiThread(panel, (Runnable) () -> {
            MainMenuBuilder builder = findEditor(shell);
            ToolbarState state = new ToolbarState().withRefresh().withRun();
            // Ends here when the shell has no builder.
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
        // Export and edit are added only when the caller says the tab allows them.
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

    public void onIndexTabSelected(Shell shell, boolean editable) {
        MainMenuBuilder builder = findEditor(shell);
        ToolbarState state = new ToolbarState().withRefresh().withIndexes().withAggregate()
                .withWindowMenu(!Platform.isMac()).withCompare();
        if (editable) {
            state.withEdit();
            state.withExport();
        }
        // A missing builder skips the toolbar but not the global actions or the navigation update.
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
        ToolbarState state = new ToolbarState().withImport().withIndexes().withWindowMenu(!Platform.isMac());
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
        // Save is offered only when the shell tab is bound to a file.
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

    void onTasksTabSelected(Shell shell) {
        // Navigation is updated before the builder lookup, so it changes even for a shell without
        // a builder.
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
     * A tab of the main window came to the front, or the tab area took the focus back: the menus,
     * their shortcuts and the tool bar follow the kind of the selected tab, through its handler
     * above. A documents view also updates its own actions.
     */
    private void onTabSelected(Control content) {
        // The main shell's builder is always the one updated, because the session context belongs
        // to the main window.
        Shell shell = mainShell;
        // A documents view is told first, before the toolbar for its kind is applied.
        if (content instanceof DocumentsViewTab) {
            ((DocumentsViewTab) content).onTabSelected();
        }
        // The first matching type wins, so a subtype must stay above any supertype it also
        // matches. Content of any other type leaves the toolbar as it was.
        if (content instanceof CollectionTab) {
            onCollectionTabSelected(shell);
        } else if (content instanceof ViewTab) {
            onViewTabSelected(shell);
        } else if (content instanceof SqlTab) {
            onSqlTabSelected(shell);
        } else if (content instanceof IntelliShellTab) {
            onIntelliShellTabSelected(shell, (IntelliShellTab) content);
        } else if (content instanceof AggregationTab) {
            onAggregationTabSelected(shell);
        } else if (content instanceof MapReduceTab) {
            onMapReduceTabSelected(shell);
        } else if (content instanceof IndexManagerTab) {
            onIndexTabSelected(shell, !((IndexManagerTab) content).isReadOnly());
        } else if (content instanceof UsersTab) {
            onUsersTabSelected(shell);
        } else if (content instanceof RolesTab) {
            onRolesTabSelected(shell);
        } else if (content instanceof LogsTab) {
            onLogTabSelected(shell);
        } else if (content instanceof BaseStatsTab) {
            onDatabaseTabSelected(shell);
        } else if (content instanceof TaskPanel) {
            onTaskTabSelected(shell, (TaskPanel) content);
        } else if (content instanceof MigrationFromSqlPanel || content instanceof ExportUnitColumn) {
            onScriptTabSelected(shell);
        } else if (content instanceof CompareTab || content instanceof DataCompareTab) {
            onCompareTabSelected(shell);
        } else if (content instanceof CompareResultTab) {
            onResultTabSelected(shell);
        } else if (content instanceof ReschemaPanel) {
            onReschemaTabSelected(shell);
        } else if (content instanceof SchemaTab) {
            onSchemaTabSelected(shell);
        } else if (content instanceof QueryManagerTab) {
            onHistoryTabSelected(shell);
        } else if (content instanceof TasksTab) {
            onTasksTabSelected(shell);
        } else if (content instanceof TreeView) {
            onMonitoringTabSelected(shell);
        } else if (content instanceof WelcomePanel || content instanceof WelcomeTabBase) {
            onWelcomeTabSelected(shell);
        }
    }

    /**
     * While the connection tree has the focus this returns null, so callers fall back to the tree's
     * own action instead of using the active collection tab.
     */
    private PanelOwner getCollectionContent(ConnectionTab tab) {
        return navigator2.getDatabaseMenu().isFocused() ? null
                : (PanelOwner) lookupContent(tab, PanelOwner.class);
    }

    public void openAggregationEditor(String source) {
        openAggregationEditor(activeContext.getHandle(), source);
    }

    void openAggregationEditor(ClientHandle handle, String source) {
        ConnectionTab tab = handle.getConnectionTab();
        if (isGone(tab)) {
            return;
        }
        PanelOwner content = getCollectionContent(tab);
        Connection2 connection = null;
        String databaseName = null;
        String collectionName = null;
        // With busy set, the tab's context is ignored.
        if (content != null && !busy) {
            connection = content.getConnection();
            databaseName = content.getDatabaseName();
            collectionName = content.getCollectionName();
        }
        // A connection and non-empty database and collection names are needed; otherwise the
        // tree's own aggregation action runs.
        if (connection != null && !Strings.isNullOrEmpty(databaseName) && !Strings.isNullOrEmpty(collectionName)) {
            openAggregationEditor(handle, connection, databaseName, collectionName, true, source);
        } else {
            navigator2.getDatabaseMenu().openAggregationEditor(source);
        }
    }

    public AggregationTab openAggregationEditor(ClientHandle handle, Connection2 connection, String databaseName,
            String collectionName, String source) {
        // Opened with fromSelection set to false.
        return openAggregationEditor(handle, connection, databaseName, collectionName, false, source);
    }

    public AggregationTab openAggregationEditor(ClientHandle handle, Connection2 connection, String databaseName,
            String collectionName, boolean fromSelection, String source) {
        // The license check comes first; a refused feature gives null.
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        if (isGone(handle.getConnectionTab())) {
            return null;
        }
        // A disconnected connection needs a server version chosen first, and cancelling that
        // dialog gives null.
        if (!connection.isConnected()
                && !ensureServerVersion(handle.getConnectionTab().getShell(), connection, "Aggregation Editor")) {
            return null;
        }
        // The source string is logged as where the editor was opened from.
        UsageTracker.INSTANCE.logOpenedAggregationScreen(source);
        return createAggregationTab(handle, databaseName, collectionName, connection, fromSelection);
    }

    private AggregationTab createAggregationTab(ClientHandle handle, String databaseName, String collectionName,
            Connection2 connection, boolean fromSelection) {
        // The item is added first, the tab is built on it, and then it is shown.
        AppTabItem item = activeContext.addTabItem(handle);
        AggregationTab tab = AggregationTab.open(handle, SWT.NONE, false, connection, databaseName, collectionName,
                fromSelection, item, false);
        activeContext.showTabItem(item);
        return tab;
    }

    void openCreateView(Connection2 connection, String databaseName, String collectionName) {
        if (isGone(activeContext)) {
            return;
        }
        // Creating a view needs the aggregation editor feature.
        if (!LicenseChecker.checkFeature(activeContext.getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
            return;
        }
        if (!connection.isConnected() && !ensureServerVersion(activeContext.getShell(), connection, "Create View")) {
            return;
        }
        UsageTracker.INSTANCE.logOpenedCreateView();
        ClientHandle handle = activeContext.getHandle();
        AppTabItem item = activeContext.addTabItem(handle);
        // Opened in view-creation mode, with the collection as the source of the view.
        AggregationTab.open(handle, 0, true, connection, databaseName, collectionName, true, item, true);
        activeContext.showTabItem(item);
    }

    void openEditView(ViewInfo info) {
        openEditView(info.getConnection(), info.getDatabaseName(), info.getView());
    }

    void openEditView(Connection2 connection, String databaseName, ViewDefinition view) {
        if (isGone(activeContext)) {
            return;
        }
        // Editing does not check the license here, but a disconnected connection still needs a
        // server version.
        if (!connection.isConnected() && !ensureServerVersion(activeContext.getShell(), connection, "Create View")) {
            return;
        }
        UsageTracker.INSTANCE.logOpenedEditView();
        ClientHandle handle = activeContext.getHandle();
        AppTabItem item = activeContext.addTabItem(handle);
        AggregationTab.open(handle, 0, connection, databaseName, view, item);
        activeContext.showTabItem(item);
    }

    public Pair findFirstContent(Class c) {
        // The first item, across every connection tab, whose content is an instance of c, paired
        // with the cast content; null when there is none.
        AppTabItem item = findTabItem((Function<AppTabItem, Boolean>) tabItem -> c.isInstance(tabItem.getContent()));
        return item == null ? null : new Pair(item, (TabContentComposite) c.cast(item.getContent()));
    }

    public AppTabItem findTabItem(Function function) {
        // Null once the main shell is gone. Disposed connection tabs are skipped, and items are
        // tried in the order ConnectionTab.getAll gives them.
        if (mainShell.isDisposed()) {
            return null;
        }
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isGone(tab)) {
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

    private Pair findIndexManagerTab(Connection2 connection, String databaseName, String collectionName) {
        if (mainShell.isDisposed()) {
            return null;
        }
        // Tabs are matched by the id of the connection's settings, so a different connection
        // object with the same settings id still matches; a null id matches nothing.
        UUID id = connection.getSettings().getId();
        if (id == null) {
            return null;
        }
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isGone(tab)) {
                continue;
            }
            for (AppTabItem item : tab.getItems()) {
                TabContentComposite content = item.getContent();
                if (content instanceof IndexManagerTab) {
                    IndexManagerTab indexTab = (IndexManagerTab) content;
                    UUID otherId = null;
                    if (indexTab.getConnection() != null) {
                        otherId = indexTab.getConnection().getSettings().getId();
                    }
                    // An index manager without a connection has a null id and never matches.
                    if (Objects.equals(otherId, id) && Objects.equals(databaseName, indexTab.getDatabaseName())
                            && Objects.equals(collectionName, indexTab.getCollectionName())) {
                        return new Pair(item, indexTab);
                    }
                }
            }
        }
        return null;
    }

    private List findAllContent(Class c) {
        if (mainShell.isDisposed()) {
            // Answers null, not an empty list, once the main shell is gone; callers check for
            // that.
            return null;
        }
        List list = new ArrayList<>();
        for (ConnectionTab tab : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isGone(tab)) {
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

    void openCollectionOrView(String source) {
        PanelOwner content = getCollectionContent(activeContext);
        Connection2 connection = null;
        String databaseName = null;
        String collectionName = null;
        if (content != null && !busy) {
            connection = content.getConnection();
            databaseName = content.getDatabaseName();
            collectionName = content.getCollectionName();
        }
        if (connection != null && !Strings.isNullOrEmpty(databaseName) && !Strings.isNullOrEmpty(collectionName)) {
            // The active namespace opens as a view tab when the connection knows a view of that
            // name, and as a collection tab otherwise. With no usable context, the tree opens its
            // own selection.
            ViewDefinition view = connection.findView(databaseName, collectionName);
            if (view != null) {
                openViewTab(connection, databaseName, view);
            } else {
                openCollectionTab(connection, databaseName, collectionName, source);
            }
            return;
        }
        navigator2.getDatabaseMenu().openCollection(source);
    }

    public CollectionTab openCollectionTab(Connection2 connection, String databaseName, String collectionName,
            String source) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedCollectionView(source);
        // Unless new tabs are always wanted, an open tab for the same connection, database and
        // collection is selected, its window raised and that tab returned instead of a new one.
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
        CollectionTab tab = TabFactory.createCollectionTab(getDocumentTabs(), databaseName, collectionName, connection);
        // Uses the page size from the connection's settings, falling back to the global setting
        // when there is no connection. It is only used when the tab runs its query on opening.
        int pageSize;
        if (connection != null) {
            pageSize = connection.getSettings().getPageSize();
        } else {
            pageSize = AppSettings.current().getPageSize();
        }
        // The first query runs only with auto-run switched on.
        if (QueryPreferencesStore.getInstance().isAutoRunQuery()) {
            tab.executeQuery(pageSize, 0, false);
        }
        return tab;
    }

    public CollectionTab openCollectionTab(CollectionQuery query) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedCollectionView();
        // Never reuses an open tab.
        CollectionTab tab = TabFactory.createCollectionTab(getDocumentTabs(), query.getDatabaseName(),
                query.getCollectionName(), query.getConnection());
        if (query instanceof FindQuery) {
            FindQuery findQuery = (FindQuery) query;
            tab.setQuery(findQuery.getQueryText());
            // A missing projection or sort is set as an empty document, whose JSON is "{}"; a
            // collation is set only when the query has one.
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
        if (!AppSettings.current().isAlwaysOpenNewTab()) {
            // Same reuse rule as for collection tabs, keyed by the view's name; a reused view tab
            // is also refreshed.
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
        // A new view tab always loads its first page, without the auto-run check.
        viewTab.executeQuery(pageSize, 0, false);
        return viewTab;
    }

    public CollectionTab openReferenceTab(Connection2 connection, Object id, String databaseName,
            String collectionName) {
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedReferenceView();
        // Never reuses an open tab.
        CollectionTab tab = TabFactory.createCollectionTab(getDocumentTabs(), databaseName, collectionName, connection);
        // The id is rendered as a shell literal by the shell-format serializer, so the
        // filter matches that one _id value. When tabs run on opening, only page 1 is fetched.
        tab.setQuery("{ _id: " + new DocumentSerializer().formatValue(id, true) + " }");
        if (QueryPreferencesStore.getInstance().isAutoRunQuery()) {
            tab.fetchPage(1, 0);
        }
        return tab;
    }

    public void showNode(Object node) {
        IndexManagerTab tab = openNodeTab(node);
        if (null != tab) {
            // The connection's preference chooses between the tree view and the table view of the
            // indexes.
            if (tab.getConnection().getSettings().prefersTreeView()) {
                tab.showTreeView();
            } else {
                tab.showTableView();
            }
        }
    }
	
	
	/**
	 * Opens an index manager tab for the given tree node, or activates an existing one
	 * 
	 * @param parameter the collection node, collection child node or collection leaf node
	 *        
	 * @return the opened IndexManagerTab, or null
	 */
	public IndexManagerTab openNodeTab(Object parameter) {
		// determine node details
		CollectionInfo ci;
		boolean createNode;
		String preselectCollectionInfo;

		// A collection or leaf node opens the manager on the collection with nothing preselected;
		// a child node preselects its own node name.
		if (parameter instanceof CollectionInfo) {
			createNode = true;
			preselectCollectionInfo = "";
			ci = (CollectionInfo) parameter;
		}
		else if (parameter instanceof CollectionChildNode) {
			CollectionChildNode childNode = (CollectionChildNode) parameter;
			createNode = false;
			preselectCollectionInfo = childNode.getNodeName();
			ci = childNode.getOwner().getCollectionInfo();
		}
		else if (parameter instanceof CollectionLeafNode) {
			CollectionLeafNode childNode = (CollectionLeafNode) parameter;
			createNode = true;
			preselectCollectionInfo = "";
			ci = childNode.getCollectionInfo();
		}
		else {
			return null;
		}

		// check we can open
		if (ci.isHidden()) {
			// Hidden collections open nothing.
			return null;
		}
		String dbName = ci.getDatabaseName();
		String colName = ci.getName();
		Connection2 connection = ci.getConnection();
		// validation
		if (!connection.isConnected()) {
			// A disconnected connection needs a server version; cancelling gives null.
			if (!ensureServerVersion(getShell(), connection, "Index Management")) {
				return null;
			}
		}
		// An open manager for the same connection id, database and collection is selected and
		// activated, set up again and its tree refreshed with the new preselection.
		Pair match = findIndexManagerTab(connection, dbName, colName);
		if (match != null) {
			// tab exists
			AppTabItem tabItem = (AppTabItem) match.getFirst();

			tabItem.getTabFolder().setSelection(tabItem);
			WidgetUtils.activate(((IndexManagerTab) match.getSecond()).getShell());
			// reselect node
			((IndexManagerTab) match.getSecond()).initializeConnection();
			((IndexManagerTab) match.getSecond()).refreshTree(preselectCollectionInfo);
			return ((IndexManagerTab) match.getSecond());
		}
		
		// create and configure tab
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		tabItem.setShowClose(true);

		// create
		IndexManagerTab result = IndexManagerTab.create(clientHandle, connection, dbName, colName, createNode ? null : preselectCollectionInfo);
		// With createNode the refresh gets null, matching the tab that was created with no
		// preselection.
		result.refreshTree(createNode ? null : preselectCollectionInfo);

		// configure
		tabItem.setText("Index Manager - " + colName);
		tabItem.setControl(result);

		activeContext.addItem(tabItem);
		UsageTracker.INSTANCE.logOpenedIndexTab();
		
		return result;
	}
	
	
	/**
	 * Opens the data masking tab for given connection and collections.
	 * 
	 * @param connection the connection
	 * @param collectionNames the collections to use
	 * @param clientHandle the client handle whose tab host receives the tab
	 * 
	 * @return true if tab opened
	 */
	public boolean openDataMasking(Connection2 connection, List collectionNames, ClientHandle clientHandle) {
		if (!LicenseChecker.isFeatureAllowed(mainShell, LicenseFeature.DATA_MASKING)) {
			return false;
		}
		UsageTracker.INSTANCE.logDataMaskingOpened();
		// The tab goes to the handle's own tab host.
		ConnectionTab tabFolder = clientHandle.getTabHost();
		AppTabItem tabItem = tabFolder.createItem(clientHandle);
		tabItem.setShowClose(true);
		tabItem.setText("Data Masking");
		tabItem.setControl(DataMaskingTab2.create(clientHandle, tabItem, connection, collectionNames));
		tabFolder.addItem(tabItem);
       	// The main window's toolbar is set for data masking, whichever host received the tab.
       	onDataMaskingTabSelected(AppWindow.getShell());
		return true;
	}
	
	
	/**
	 * Opens the index manager for the selected node and starts editing an index
	 */
	void openSelectedNodeTab() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems)) {
			return;
		}

		// open tab or activate existing
		IndexManagerTab tab = openNodeTab(selectedItems[0].getData());
		if (null != tab) {
			// Starts editing an index in the opened or reused manager.
			tab.onEditIndex();
		}
	}

	/**
	 * handles opening of a tab for a collection and open wizard for creating an
	 * index
	 */
	void refreshSelectedNodeTab() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems)) {
			return;
		}
		IndexManagerTab tab = openNodeTab(selectedItems[0].getData());

		if (null != tab) {
			// Starts adding an index in the opened or reused manager.
			tab.onAddIndex();
		}
	}

	/**
	 * Opens the validator dialog for the selected collection and saves the edited validator.
	 */
	void openValidator() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems)) {
			return;
		}
		final Object data = selectedItems[0].getData();

		// Only collections are handled, and hidden ones are ignored.
		if (data instanceof CollectionInfo) {
			final CollectionInfo ci = (CollectionInfo) data;
			if (ci.isHidden()) {
				return;
			}
			final String dbName = ci.getDatabaseName();
			final String collectionName = ci.getName();
			final Connection3 connection = ci.getConnection();
			// A disconnected connection needs a server version; cancelling ends here.
			if (!connection.isConnected()) {
				if (!ensureServerVersion(getShell(), connection, "Validator")) {
					return;
				}
			}

			final Shell shell = getShell();
			// The collection options load asynchronously, and the callback checks that the shell
			// is still alive before showing anything.
			appService.loadCollectionOptions(connection, dbName, collectionName, info -> {
				if (!shell.isDisposed()) {
					// A load error shows the error and no dialog.
					if (info.loadError != null) {
						MessageDialogs.showError(shell, "Validator",
								"Could not read validation information", info.loadError);
					} else {
						ValidatorDialog dialog = new ValidatorDialog(shell, connection, dbName);
						dialog.setCollectionName(collectionName);
						dialog.setInfo(info);
						int returnCode = dialog.open();
						// Usage is logged as unchanged when the edited validator equals the loaded
						// one, as added when the loaded one was the default, and as modified
						// otherwise. A dialog closed any other way also logs unchanged.
						if (returnCode == Window.OK) {
							// check if changed
							if (dialog.getValidatorInfo().isSameAs(info)) {
								UsageTracker.INSTANCE.logValidatorSavedNoChanges();
							}
							else if (info.isDefault()) {
								UsageTracker.INSTANCE.logValidatorAdded();
							}
							else {
								UsageTracker.INSTANCE.logValidatorModified();
							}
							
							// save
							appService.modifyValidator(connection, dbName, collectionName, dialog.getValidatorInfo(), err -> {
								if (err != null) {
									MessageDialogs.showError(shell, "Validator", "Could not add validator", err);
								}
							});
						}
						else {
							UsageTracker.INSTANCE.logValidatorSavedNoChanges();
						}
					}
					
				}
				// The callback returns null on every path.
				return null;
			});
		}
	}

	/**
	 * Asks the user for the server version and sets it on the connection.
	 * 
	 * @param parentForDialog the shell for the {@link ServerVersionDialog}
	 * @param server the connection for which to set the server version
	 * @param dialogTitle the dialog title
	 * 
	 * @return true if the connection was initialized
	 */
	static public boolean ensureServerVersion(Shell parentForDialog, Connection2 server, String dialogTitle) {
		// A disposed parent answers false without showing a dialog.
		if (WidgetUtils.isDisposed(parentForDialog)) {
			return false;
		}
		ServerVersionDialog dialog = new ServerVersionDialog(parentForDialog, dialogTitle);
		// Only OK sets the version; any other close answers false and callers give up.
		if (dialog.open() != Window.OK) {
			return false;
		}
		server.setServerVersion(dialog.getSelectedVersion());
		Logger.debug("Server version set to: " + server.getServerVersionText());
		return true;
	}
	
	/**
	 * Called when connection, database, and (optionally) user node were selected. If a user node was selected,
	 * then the username has to be set, otherwise null.
	 * 
	 * @param connection the connection used
	 * @param databaseName the database name
	 * @param username the user name, or null if not known
	 * 
	 * @return the opened tab
	 */
	public UsersTab openUsersTab(Connection2 connection, String databaseName, String username) {
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.USERS_TAB)) {
			return null;
		}
		// Usage is logged even when a null connection then ends the call.
		UsageTracker.INSTANCE.logOpenedUsersTab();
		if (connection == null) {
			return null;
		}
		if (!connection.isConnected()) {
			if (!ensureServerVersion(getShell(), connection, "User Management")) {
				return null;
			}
		}
		// Servers below 3.0.0 get an information message and no tab.
		if (!connection.isAtLeast(ServerVersion.of(3, 0, 0))) {
			MessageDialog.openInformation(getShell(), "User Management", "We are very sorry!\n\n" + LicenseChecker.getProductName() + " currently supports user management for MongoDB 3.0 and later.");
			return null;
		}

		// The tab gets its own client handle and is titled "Users: " followed by the database
		// name.
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		tabItem.setShowClose(true);
		tabItem.setText("Users: " + databaseName);
		appService.getPreferences();
		UsersTab result = UsersTab.create(clientHandle, this, connection, databaseName, username);
		tabItem.setControl(result);
		activeContext.addItem(tabItem);
		// The new tab loads its users once it is added.
		result.refresh();

		return result;
	}
	
	/**
	 * Uses the selected node in the navigation pane to open users tab to selected database and user.
	 * 
	 * @return same as {@link #openUsersTab(Connection2, String, String)}
	 */
	public UsersTab openUsersTabForSelection() {
		final Connection2 connection;
		final String databaseName;
		String username = null;

		Connection2 resolvedConnection = null;
		String resolvedDatabaseName = null;
		// The active tab's connection and database are preferred; the navigator selection is only
		// consulted when they are missing, the name is invalid, busy is set or the tree has the
		// focus (its own menu was used).
		BaseTab tab = (BaseTab) lookupContent(activeContext, BaseTab.class);
		if (tab != null && !busy && !navigator2.getMenuOwner().isFocused()) {
			resolvedConnection = tab.getConnection();
			resolvedDatabaseName = tab.getDatabaseName();
		}

		// The tree is consulted when the active tab gave no connection, or gave a blank or
		// placeholder database name.
		if (resolvedConnection == null || isInvalidName(resolvedDatabaseName)) {

			final DatabaseMenuOwner treeOwner = navigator2.getMenuOwner();
			TreeItem[] selectedItems = treeOwner.getSelectedTreeItems();
			
			// An empty selection shows a warning and gives the focus back to the tree.
			if (isEmpty(selectedItems)) {
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Users Tab", "Please select a database in the connection tree in the left-hand pane.");
				treeOwner.getTree().setFocus();
				return null;
			}

			// database node
			Object treeData = selectedItems[0].getData();
			// Null names become "" through nullToEmpty.
			String requestedDb = null;
			if (treeData instanceof DatabaseNode) {
				resolvedConnection = ((DatabaseNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((DatabaseNode) treeData).getName());
				resolvedDatabaseName = requestedDb;
			}
			else if (treeData instanceof ConnectionGroupNode) {
				resolvedConnection = ((ConnectionGroupNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((ConnectionGroupNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
			}
			else if (treeData instanceof UserNode) {
				resolvedConnection = ((UserNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((UserNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
				// A user name is passed only when a single item is selected; with several
				// selected, the database's users open with none preselected.
				if (selectedItems.length == 1)
					username = ((UserNode) treeData).getName();
				else
					username = null;
			}
			else {
				// Any other kind of node gets a warning and no tab.
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Users Tab", "Please select a database or a user in the connection tree in the left-hand pane.");
				treeOwner.getTree().setFocus();
				return null;
			}
		}
		
		// configure
		connection = resolvedConnection;
		databaseName = resolvedDatabaseName;
		// create
		final UsersTab result = openUsersTab(connection, databaseName, username);
		return result;
	}
	
	/**
	 * Called when connection, database, and (optionally) role node were selected. If a role node was selected,
	 * then the role name has to be set, otherwise null.
	 * 
	 * @param resolvedConnection the connection
	 * @param resolvedDatabaseName the database
	 * @param resolvedRoleName the role or null
	 * 
	 * @return the tab
	 */
	public RolesTab openRolesTab(Connection2 resolvedConnection, String resolvedDatabaseName, String resolvedRoleName) {
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.ROLES_TAB)) {
			return null;
		}
		UsageTracker.INSTANCE.logOpenedRolesTab();
		if (resolvedConnection == null) {
			return null;
		}
		if (!resolvedConnection.isConnected()) {
			if (!ensureServerVersion(getShell(), resolvedConnection, "Roles Management")) {
				return null;
			}
		}
		// The same 3.0.0 minimum applies as for users.
		if (!resolvedConnection.isAtLeast(ServerVersion.of(3, 0, 0))) {
			MessageDialog.openInformation(getShell(), "Roles Management", "We are very sorry!\n\n" + LicenseChecker.getProductName() + " currently supports roles management for MongoDB 3.0 and later.");
			return null;
		}

		// create tab
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		// configure
		tabItem.setShowClose(true);
		tabItem.setText("Roles: " + resolvedDatabaseName);
		RolesTab result = RolesTab.create(clientHandle, this, resolvedConnection, appService.getPreferences(), resolvedDatabaseName, resolvedRoleName);
		tabItem.setControl(result);
		activeContext.addItem(tabItem);
		result.refresh();
		return result;
	}
	
	/**
	 * Uses the selected node in the navigation pane to open roles tab to selected database and role.
	 * 
	 * @return same as {@link #openRolesTab(Connection2, String, String)}
	 */
	public RolesTab openRolesTabForSelection() {
		final Connection2 connection;
		final String databaseName;
		String username = null;

		Connection2 resolvedConnection = null;
		String resolvedDatabaseName = null;
		BaseTab tab = (BaseTab) lookupContent(activeContext, BaseTab.class);
		// Same order as openUsersTabForSelection: the active tab first, then the tree.
		if (tab != null && !busy && !navigator2.getMenuOwner().isFocused()) {
			resolvedConnection = tab.getConnection();
			resolvedDatabaseName = tab.getDatabaseName();
		}

		if (resolvedConnection == null || isInvalidName(resolvedDatabaseName)) {

			final DatabaseMenuOwner treeOwner = navigator2.getMenuOwner();
			TreeItem[] selectedItems = treeOwner.getSelectedTreeItems();
			
			if (isEmpty(selectedItems)) {
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
				treeOwner.getTree().setFocus();
				return null;
			}

			// database node
			Object treeData = selectedItems[0].getData();
			String requestedDb = null;
			if (treeData instanceof DatabaseNode) {
				resolvedConnection = ((DatabaseNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((DatabaseNode) treeData).getName());
				resolvedDatabaseName = requestedDb;
			}
			else if (treeData instanceof RoleGroupNode) {
				resolvedConnection = ((RoleGroupNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((RoleGroupNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
			}
			else if (treeData instanceof RoleNode) {
				resolvedConnection = ((RoleNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((RoleNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
				// A role name is passed only when a single item is selected.
				if (selectedItems.length == 1)
					username = ((RoleNode) treeData).getName();
				else
					username = null;
			}
			else {
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
				treeOwner.getTree().setFocus();
				return null;
			}
			// This check applies only to a database chosen in the tree; a name that isReservedName
			// flags is refused with the $external warning.
			if (DatabaseNode.isReservedName(requestedDb)) {
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Roles Tab", "This operation is not available on $external.");
				treeOwner.getTree().setFocus();
				return null;
			}
		}
		
		// configure
		connection = resolvedConnection;
		databaseName = resolvedDatabaseName;
		// create
		final RolesTab result = openRolesTab(connection, databaseName, username);
		return result;
	}
	
	/**
	 * Opens a tasks tab in a new client handle
	 * 
	 * @return the opened tab
	 */
	public TasksTab openTasks() {
		// A new client handle is made on every call, though openTasksTab may still reuse an open
		// tab.
		return openTasksTab(activeContext.newClientHandle());
	}
	
	/**
	 * Opens the tasks tab, or activates an existing one.
	 * 
	 * @param clientHandle the client handle
	 * @return the opened tab
	 */
	public TasksTab openTasksTab(ClientHandle clientHandle) {
		if (!LicenseChecker.isFeatureAllowed(AppWindow.getShell(), LicenseFeature.TASKS)) {
			return null;
		}
		
		ConnectionTab tabFolder = clientHandle.getTabHost();
		if (isGone(tabFolder)) {
			return null;
		}
		
		// Only one tasks tab is kept across all windows; an open one is selected and its window
		// activated.
		Pair match = findFirstContent(TasksTab.class);			
		if (match != null) {
			AppTabItem tabItem = (AppTabItem) match.getFirst();
			tabItem.getTabFolder().setSelection(tabItem);
			WidgetUtils.activate(((TasksTab) match.getSecond()).getShell());
			return (TasksTab) match.getSecond();
		}

		AppTabItem tabItem = tabFolder.createItem(clientHandle, false);
		tabItem.setShowClose(true);
		tabItem.setText("Tasks");

		TasksTab taskTab = TasksTab.create(clientHandle);
		tabItem.setControl(taskTab);
		tabFolder.addItem(tabItem);
		return taskTab;
	}
	
	/**
	 * Opens the query manager in a new client handle.
	 */
	public void openQueryManager() {
		openQueryManagerTab(activeContext.newClientHandle());
	}

	
	/**
	 * Opens a query manager tab, or activates and refreshes an existing one.
	 *
	 */
	private void openQueryManagerTab(ClientHandle clientHandle) {
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		// One query manager is kept across all windows. An open one is selected, its toolbar is
		// set as for history, and it is refreshed on a later UI turn if it is still alive.
		Pair match = findFirstContent(QueryManagerTab.class);
		
		if (match != null) {
			AppTabItem tabItem = (AppTabItem) match.getFirst();
			tabItem.getTabFolder().setSelection(tabItem);
			WidgetUtils.activate(((QueryManagerTab) match.getSecond()).getShell());
			onHistoryTabSelected(getDocumentTabs().getShell());
			
			WidgetUtils.runAsync(() -> {
				if (!WidgetUtils.isDisposed((Widget) match.getSecond())) {
					((QueryManagerTab) match.getSecond()).refresh();
				}
			});
			return;
		}
		ConnectionTab tabFolder = clientHandle.getTabHost();	
		AppTabItem tabItem = tabFolder.createItem(clientHandle, false);
		tabItem.setShowClose(true);
		tabItem.setText("Query Manager");
		tabItem.setControl(QueryManagerTab.create(clientHandle));
		tabFolder.addItem(tabItem);
	}
	
	/**
	 * Opens the collection history view for requested collection.
	 * 
	 * @param ci the requested collection
	 */
	public void openGaltaTor(CollectionInfo ci) {
		UsageTracker.INSTANCE.logGaltaTorTreeItemClick();
		DatabaseNode databaseNode = ci.getDatabaseNode();
		Connection2 connection = ci.getConnection();
		// history that is still off is offered here, before its (then empty) tab opens
		GaltaTorUtil.showNotificationIfNeeded(getShell(), connection, databaseNode.getName(), ci.getName());
		
		// check if the tab for requested collection already exists somewhere
		List list = findAllContent(GaltaTorTab.class);
		if (list != null) {
			for (Pair pair : (List<Pair>) list) {
				GaltaTorTab history = (GaltaTorTab) pair.getSecond();
				// A tab matches when the connection id and the collection and database names are
				// all equal.
				if (history.getConnection().getId().equals(connection.getId()) && history.getCollectionName().equals(ci.getName())
						&& history.getDatabaseName().equals(databaseNode.getName())) {
					AppTabItem tabItem = (AppTabItem) pair.getFirst();
					tabItem.getTabFolder().setSelection(tabItem);
					WidgetUtils.activate(((GaltaTorTab) pair.getSecond()).getShell());
					return;
				}
			}
		}
		
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		// Creating the tab can fail with a timeout while the cleaner is busy, or with a store
		// error; either way the empty item is disposed and a message shown.
		try {
			GaltaTorTab.createTab(clientHandle, tabItem, getConnectionApp(), connection, databaseNode.getName(), ci.getName());
			tabItem.setShowClose(true);
			activeContext.addItem(tabItem);
		} catch (TimeoutException e) {
			tabItem.dispose();
			MessageDialogs.showWarning(getShell(), "Collection History tab", 
					"We can not open Collection History tab for this collection at the moment, since Collection History Cleaner is busy with this database, please try to open it in a few moments.");
		}
		catch (StoreException storeError) {
			tabItem.dispose();
			MessageDialogs.showException(getShell(), "Collection History tab", storeError);
		}
	}
	
	/**
	 * Handles opening of a tab for stats. Returns null if the tab could not be created.
	 * 
	 * @return the stats tab. null if collection does not exist
	 */
	BaseStatsTab openCollectionStats() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems)) {
			return null;
		}

		// Only the first selected item is looked at.
		Object data = selectedItems[0].getData();
		// A database node opens the statistics of all its collections; other selections return null.
		if (data instanceof DatabaseNode) {
			return openAllStats();
		}
		if (data instanceof CollectionInfo) {
			CollectionInfo colInfo = (CollectionInfo) data;
			
			// Hidden collections give null.
			if (colInfo.isHidden()) {
				return null;
			}
			DatabaseNode dbNode = colInfo.getDatabaseNode();
			Connection2 connection = colInfo.getConnection();
			
			// create
			BaseStatsTab result = CollectionStatsTab.create(activeContext.newClientHandle(), this, connection);
			createTab("Stats: " + dbNode.getName() + "." + colInfo.getName(), result);
			// config
			result.setDatabaseName(dbNode.getName());
			result.setCollectionName(colInfo.getName());
			result.refresh();
			return result;
		}
		return null;
	}
	
	/**
	 * Opens the query profiler panel for selected database.
	 * 
	 * @return the panel
	 */
	ProfilerPanel openQueryProfiler() {
		// The selection is read before the license check.
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.QUERY_PROFILER)) {
			return null;
		}
		// With nothing selected, a warning is shown and the focus goes back to the tree's shell.
		if (isEmpty(selectedItems)) {
			MessageDialogs.showWarning(navigator2.getMenuOwner().getTree().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
			navigator2.getMenuOwner().getTree().getShell().setFocus();
			return null;
		}
		DatabaseNode dbNode = null;
		
		Object data = selectedItems[0].getData();
		// Database, database wrapper and collection nodes all resolve to their database.
		if (data instanceof DatabaseNode) {
			dbNode = (DatabaseNode) data;
		}
		else if (data instanceof DatabaseWrapperNode) {
			dbNode = ((DatabaseWrapperNode) data).getDatabaseNode();
		}
		else if (data instanceof CollectionInfo) {
			dbNode = ((CollectionInfo) data).getDatabaseNode();
		}
		else {
			MessageDialogs.showWarning(navigator2.getMenuOwner().getTree().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
			navigator2.getMenuOwner().getTree().getShell().setFocus();
			return null;
		}
		// Hidden databases give null.
		if (dbNode.isHidden()) {
			return null;
		}
		Connection2 connection = dbNode.getParentNode().getConnection();
		
		
		// create
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		// config
		tabItem.setShowClose(true);
		
		// The panel may dispose its item while it is being created; then null is returned and
		// nothing is added.
		ProfilerPanel result = ProfilerPanel.create(clientHandle, connection, dbNode.getName(), tabItem);
		if (WidgetUtils.isDisposed(tabItem)) {
			return null;
		}
		tabItem.setControl(result);
		// The panel loads before the item is added.
		result.load();
		activeContext.addItem(tabItem);
		return result;
	}
	
	
	/**
	 * Handles opening of a tab for database stats. Returns null if the tab could not be created.
	 * 
	 * @return the stats tab. null if database does not exist
	 */
	BaseStatsTab openDatabaseStats() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems)) {
			return null;
		}

		Object data = selectedItems[0].getData();
		DatabaseNode dbNode;
		// Accepts the same three node kinds as the profiler; other kinds give null without a
		// warning.
		if (data instanceof DatabaseNode) {
			dbNode = (DatabaseNode) data;
		}
		else if (data instanceof DatabaseWrapperNode) {
			dbNode = ((DatabaseWrapperNode) data).getDatabaseNode();
		}
		else if (data instanceof CollectionInfo) {
			dbNode = ((CollectionInfo) data).getDatabaseNode();
		}
		else {
			return null;
		}
		if (dbNode.isHidden()) {
			return null;
		}
		Connection2 connection = dbNode.getParentNode().getConnection();
		
		// create
		BaseStatsTab result = DatabaseStatsFactory.create(activeContext.newClientHandle(), this, connection);
		createTab("Stats: " + dbNode.getName(), result);
		// config
		result.setDatabaseName(dbNode.getName());
		result.refresh();
		return result;
	}

	BaseStatsTab openAllStats() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return null;
		Object object = selectedItems[0].getData();
		// Only a database node counts, and one marked unavailable gives null.
		if (object instanceof DatabaseNode) {
			DatabaseNode dbNode = (DatabaseNode) object;
			if (dbNode.isUnavailable()) return null;
			Connection3 connection = dbNode.getConnectionNode().getConnection();
			// Uses the active context's client handle rather than a new one.
			BaseStatsTab bst = AllCollectionStatsTab.create(activeContext.getClientHandle(), this, connection);
			createTab("All Stats: " + dbNode.getName(), bst);
			bst.setTitle(dbNode.getName());
			bst.refresh();
			return bst;
		}
		return null;
	}

	CurrentOpsTab openCurrentOps(ConnectionTab activeTab, Connection3 dataClient, String opid, String host) {
		final ClientHandle provider = activeTab.getClientHandle();
		// Null when the active tab has no client handle.
		if (provider == null)
			return null;

		CurrentOpsTab tab = CurrentOpsTab.create(provider, this, dataClient, opid, host);
		final AppTabItem item = activeTab.createTabItem(provider);
		item.setShowClose(true);
		item.setText("Current Operations");

		item.setControl(tab);

		// The tab is added before its first refresh.
		activeTab.addTabItem(item);
		tab.refresh();

		UsageTracker.INSTANCE.logOpenedCurrentOps();
		return tab;
	}

	ServerInfoTab openServerInfo() {
		// A null replica query means the selected server's own connection.
		return openServerInfoFor(null);
	}

	ServerInfoTab openServerInfoFor(ReplicaQuery replicaQuery) {
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerInfoTab tab = ServerInfoTab.create(activeContext.getClientHandle(), this, data);
		createTab("Server Info", tab);
		tab.setTitle("admin");
		tab.refresh();
		// The tab's dispose listener is built from the connection and the replica query it was
		// opened with.
		tab.addDisposeListener(new ConnectionDisposeListener(this, data, replicaQuery));
		return tab;
	}

	/** Opens the build info (buildInfo) of the selected node's server, or of one replica member. */
	ServerBuildInfoTab openServerBuildInfoFor(ReplicaQuery replicaQuery) {
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerBuildInfoTab tab = ServerBuildInfoTab.create(activeContext.getClientHandle(), this, data);
		createTab("Server Build Info", tab);
		tab.setTitle("admin");
		tab.refresh();
		tab.addDisposeListener(new ConnectionDisposeListener(this, data, replicaQuery));
		return tab;
	}

	Composite openServerStatusCharts() {
		return openServerStatusChartsFor(null);
	}

	Composite openServerStatusChartsFor(ReplicaQuery replicaQuery) {
		// Server status charts are license-gated; the info and status tabs are not gated here.
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.SERVER_STATUS_CHARTS)) {
			return null;
		}
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerStatusChartsTab tab = ServerStatusChartsTab.create(activeContext.getClientHandle(), data);
		createTab("Server Status Charts", tab);
		tab.addDisposeListener(new ConnectionDisposeListener(this, data, replicaQuery));
		return tab;
	}

	BaseStatsTab openServerStatus() {
		return openServerStatusFor(null);
	}

	BaseStatsTab openServerStatusFor(ReplicaQuery replicaQuery) {
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerStatusTab chartTab = ServerStatusTab.create(activeContext.getClientHandle(), this, data);
		createTab("Server Status", chartTab);
		chartTab.setTitle("admin");
		chartTab.refresh();
		chartTab.addDisposeListener(new ConnectionDisposeListener(this, data, replicaQuery));
		return chartTab;
	}

	private Connection3 resolveServerConnection(ReplicaQuery replicaQuery) {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return null;
		Object object = selectedItems[0].getData();
		// A node inside a connection (database, collection...) stands for its connection's server.
		if (object instanceof ConnectionNode2) {
			object = ((ConnectionNode2) object).getConnectionNode();
		}
		// Only server nodes, selected directly or through a connection node, give a connection;
		// other selections answer null.
		if (object instanceof ServerNode) {
			Connection3 data = ((ServerNode) object).getConnection();
			// With a replica query, the server's connection settings are pointed at that member's
			// host and port and a new connection is made from them. A failed connect is logged and
			// the server's own connection is returned.
			if (replicaQuery != null) {
				Connection2 connectionSettings = data.getConnectionSettings();
				Logger.info("Showing server status for single shard server: " + data.getDisplayName());
				connectionSettings.setHostAndPort(replicaQuery.getHost(), replicaQuery.getPort());
				try {
					data = ConnectionPool.getInstance().connect(connectionSettings);
				} catch (ConnectionFailure e) {
					Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + e);
				}
			}
			return data;
		}
		return null;
	}

	/**
	 * The server a new server view is opened for: the connection of the active tab, else the server
	 * selected in the tree. Null (after a warning) when there is neither.
	 */
	private Connection2 resolveViewConnection(Shell shell, String title) {
		BaseTab tab = (BaseTab) lookupContent(activeContext, BaseTab.class);
		// The active tab's connection wins over the tree's selection.
		Connection2 connection = tab != null ? tab.getConnection() : null;
		if (connection == null)
			connection = resolveServerConnection(null);
		if (connection == null)
			MessageDialogs.showWarning(shell, title, "Please select a server in the connection tree in the left-hand pane.");
		return connection;
	}

	/** Opens a server view made by the factory for the active or selected server and reads it. */
	private <T extends ServerCommandTab> T openServerCommandTab(Shell shell, String title,
			ServerCommandTabFactory<T> factory) {
		Connection2 connection = resolveViewConnection(shell, title);
		if (connection == null)
			return null;
		T tab = factory.create(activeContext.getClientHandle(), this, connection);
		createTab(tab.getCaption(), tab);
		tab.setTitle("admin");
		tab.refresh();
		return tab;
	}

	/** The create method of a server view. */
	private interface ServerCommandTabFactory<T extends ServerCommandTab> {
		T create(Composite parent, AppWindow appWindow, Connection2 connection);
	}

	/** Opens the replica set status of the active or selected server. */
	ClusterTab openClusterTab(Shell shell) {
		return openServerCommandTab(shell, "Replica Set Status", ClusterTab::create);
	}

	/** Opens the shard list of the active or selected cluster. */
	ShardingTab openShardingTab(Shell shell) {
		return openServerCommandTab(shell, "Sharding Status", ShardingTab::create);
	}

	/** Opens the per-collection usage times of the active or selected server. */
	PerformanceTab openPerformanceTab(Shell shell) {
		return openServerCommandTab(shell, "Performance", PerformanceTab::create);
	}

	/** Opens the recent log lines of the active or selected server. */
	LogsTab openLogsTab(Shell shell) {
		return openServerCommandTab(shell, "Server Log", LogsTab::create);
	}

	/** Opens the list of transfer tasks; a chosen one starts as runImport does. */
	TransferTaskTab openTransferTaskTab(Shell shell) {
		if (WidgetUtils.isDisposed(shell))
			return null;
		// Tasks started from the tab go to runImport by transfer type.
		TransferTaskTab tab = TransferTaskTab.create(activeContext.getClientHandle(), this::runImport);
		createTab(tab.getTitle(), tab);
		return tab;
	}

	/** Opens the AI assistant on the tree's selection; the tab puts itself on its item. */
	AssistantTab openAssistantTab(Shell shell) {
		if (WidgetUtils.isDisposed(shell))
			return null;
		// The AssistantTab places itself on the item.
		ClientHandle id = activeContext.getHandle();
		AppTabItem tabItem = activeContext.createTabItem(id);
		tabItem.setShowClose(true);
		AssistantTab tab = AssistantTab.create(id, tabItem);
		activeContext.showTabItem(tabItem);
		return tab;
	}

	void refreshSelectedItem() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return;
		// Opens or reuses the manager, then shows the details of the selected item.
		IndexManagerTab viewTab = openNodeTab(selectedItems[0].getData());
		if (null != viewTab) {
			viewTab.onViewDetails();
		}
	}

	BaseStatsTab createIndexProperties(Object object) {

		IndexPropertiesTab tab = null;
		// Only an index node gives a tab; any other object gives null.
		if (object instanceof IndexNode) {
			IndexNode node = (IndexNode) object;
			CollectionInfo collectionInfo = node.getCollectionNode();
			// Titled "Index Properties: <index>", with the index name passed as the tab's last
			// argument.
			tab = openDiagramView("Index Properties: " + node.getIndexName(), collectionInfo.getConnection(),
					node.getDatabaseName(), node.getCollectionName(), node.getIndexName());
			tab.setTitle(collectionInfo.getDatabaseName());
			tab.setSubtitle(collectionInfo.getName());
			tab.refresh();
		}
		return tab;
	}

	BaseStatsTab openIndexProperties() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return null;
		return createIndexProperties(selectedItems[0].getData());
	}

	/**
	 * Open CollectionTab
	 *
	 * @param conn1
	 *            could be null
	 */
	public CollectionTab openCollectionView(Connection3 conn1, String databaseName, String collectionName) {
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.COLLECTION_TAB)) {
			return null;
		}
		int pageSize;
		// The page size offered starts from the connection's setting, or from the global one when
		// there is no connection.
		if (conn1 != null)
			pageSize = conn1.getConnectionSettings().getPageSize();
		else
			pageSize = AppSettings.instance().getPageSize();

		InputDialog inputDialog = new InputDialog(getShell(), "Collection View Page Size", "Initial Page Size:", String.valueOf(pageSize),
				new DocumentCountValidator(this));
		// Cancelling gives null.
		if (inputDialog.open() != Window.OK) {
			return null;
		}

		try {
			// Input that does not parse, or that is 0 or less, opens nothing: "abc" and "0" both
			// give null.
			pageSize = Integer.parseInt(inputDialog.getValue());
			if (pageSize <= 0) {
				return null;
			}
		} catch (NumberFormatException e1) {
			return null;
		}

		UsageTracker.INSTANCE.logOpenedCollectionViewCustomPageSize();

		CollectionTab tab = CollectionViewFactory.create(getDocumentTabs(), databaseName, collectionName, conn1);
		tab.setPageSize(pageSize);
		// The size is always set on the tab, but applied when the tab opens only if that setting
		// is on.
		if (AppSettings.instance().isApplyPageSizeOnOpen()) {
			tab.updateOnSelect(pageSize, 0, false);
		}
		return tab;
	}

	/**
	 * Open ViewTab
	 *
	 * @param conn1   could be null
	 * @param dbName  database name
	 */
	public ViewTab openViewTab(Connection3 conn1, String dbName, ViewDefinition viewDefinition) {
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.COLLECTION_TAB)) {
			return null;
		}
		int pageSize;
		if (conn1 != null)
			pageSize = conn1.getConnectionSettings().getPageSize();
		else
			pageSize = AppSettings.instance().getPageSize();

		InputDialog inputDialog = new InputDialog(getShell(), "View Tab Page Size", "Initial Page Size:", String.valueOf(pageSize),
				new DocumentCountValidator(this));
		if (inputDialog.open() != Window.OK) {
			return null;
		}

		try {
			pageSize = Integer.parseInt(inputDialog.getValue());
			if (pageSize <= 0) {
				return null;
			}
		} catch (NumberFormatException e1) {
			return null;
		}

		UsageTracker.INSTANCE.logOpenedViewView();

		ViewTab tab = createViewTab(activeContext, dbName, viewDefinition, conn1);
		tab.setPageSize(pageSize);
		// Unlike the collection view, a view tab always loads its first page.
		tab.updateOnSelect(pageSize, 0, false);
		return tab;
	}

	public void openGridFsTab(Connection3 conn1, String databaseName, String bucketName) {
		if (!LicenseChecker.isEnabled(getShell(), LicenseFeature.GRIDFS_TAB)) {
			return;
		}
		UsageTracker.INSTANCE.logOpenedGridFsTab();

		// The tab is titled with the database and bucket, set up and loaded.
		GridFsTab tab = openBucketView(databaseName, bucketName, conn1);
		tab.setTitle(databaseName);
		tab.setSubtitle(bucketName);
		tab.initialize();
		tab.loadData();

	}

	void copySelectedDatabases() {
		List<DatabaseNode> selected = navigator2.getMenuOwner().getSelectedDatabases();
		if (selected.isEmpty()) {
			return;
		}
		appService.dropDatabases(selected);
	}

	void cutSelectedNodes() {
		// Hands the selected collections to the controller's clearCollections.
		List nodes = navigator2.getMenuOwner().getSelectedCollections();
		appService.clearCollections(nodes);
	}

	void deleteSelectedNodes() {
		DatabaseMenuOwner menuOwner = navigator2.getMenuOwner();
		// The collection menu state's drop flag is checked first, then the collections menu
		// state's.
		if (menuOwner.getCollectionMenuState().drop) {
			deleteDatabases();
		} else if (menuOwner.getCollectionsMenuState().drop) {
			deleteCollections();
		}
	}

	void deleteCollections() {
		List nodes = navigator2.getMenuOwner().getSelectedCollections();
		appService.dropCollections(nodes);
	}

	void deleteDatabases() {
		List nodes = navigator2.getMenuOwner().getSelectedViews();
		appService.dropCollections(nodes);
	}

	void dropBuckets() {
		// For each bucket, the tree nodes of its "<name>.files" and "<name>.chunks" collections
		// are gathered when present, so they are dropped from the tree too. A bucket named fs
		// gives fs.files and fs.chunks.
		List<CollectionInfo> nodes = new ArrayList<>();
		List<BucketNode> selectedBuckets = navigator2.getMenuOwner().getSelectedBuckets();
		for (BucketNode bucket : selectedBuckets) {
			DatabaseNode database = bucket.getDatabase();
			if (database == null)
				continue;
			CollectionInfo files = database.getCollectionInfo(bucket.getName() + ".files");
			CollectionInfo chunks = database.getCollectionInfo(bucket.getName() + ".chunks");
			if (files != null)
				nodes.add(files);
			if (chunks != null)
				nodes.add(chunks);
		}

		// An empty selection ends here, before any dialog.
		if (selectedBuckets.isEmpty()) {
			return;
		}

		// The first bucket's connection labels the question, and a null connection ends here.
		Connection3 connection = selectedBuckets.get(0).getConnection();
		if (connection == null) {
			return;
		}

		int dropQuestionResult;
		// One bucket is named by its namespace; several are given by their count.
		if (selectedBuckets.size() == 1) {
			dropQuestionResult = MessageDialogs.showQuestion(getShell(), // $NON-NLS-1$
					"Drop Bucket", // $NON-NLS-1$
					"Drop bucket\n" + selectedBuckets.get(0).getDatabaseName() + "." + selectedBuckets.get(0).getName() + "\n" +
							"on\n" + connection.getLabel() + " ?" + "\n\nThis operation cannot be undone.", // $NON-NLS-1$ //$NON-NLS-2$
					3, new String[]{"&Drop Bucket", "&Cancel"}, 0);
		} else {
			dropQuestionResult = MessageDialogs.showQuestion(getShell(), // $NON-NLS-1$
					"Drop Buckets", // $NON-NLS-1$
					"Drop " + selectedBuckets.size() + " buckets\n" + // $NON-NLS-1$ //$NON-NLS-2$
							"on\n" + connection.getLabel() + " ?" + "\n\nThis operation cannot be undone.", // $NON-NLS-1$ //$NON-NLS-2$
					3, new String[]{"&Drop Buckets", "&Cancel"}, 0);
		}

		// Anything other than the first button cancels.
		if (dropQuestionResult != 0) {// index of Drop
			return;
		}
		// Each bucket is dropped on its own connection and marked dropped, and the gathered
		// collection nodes are then passed to the controller.
		selectedBuckets.forEach(bucket -> {
			Connection3 bucketConnection = bucket.getConnection();
			bucketConnection.dropBucket(bucket.getDatabaseName(), bucket.getName());
			bucket.markDropped();
		});
		appService.performDropCollections(nodes);
	}

	void dropIndex() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return;
		Object object = selectedItems[0].getData();
		if (object instanceof CollectionInfo) {
			if (((CollectionInfo) object).isReadOnly()) return;
			appService.renameCollection((CollectionInfo) object);
		}
	}

	void deleteCollection() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedTreeItems();
		if (isEmpty(selectedItems))
			return;
		Object object = selectedItems[0].getData();
		if (object instanceof ViewNode) {
			if (((ViewNode) object).isReadOnly()) return;
			appService.renameView((ViewNode) object);
		}
	}

	private static boolean isEmpty(TreeItem[] selectedItems) {
		return ((null == selectedItems) || (0 == selectedItems.length));
	}

	void copyDatabases(ConnectionNode targetConnectionNode, List<DatabaseNode> dbNodes) {
		if (targetConnectionNode == null)
			return;
		if (dbNodes == null || dbNodes.isEmpty()) return;
		// Any empty source database stops the whole copy, with one warning that lists them all.
		List<DatabaseNode> skippedDbNodes = dbNodes.stream().filter(db -> db.isEmpty()).collect(Collectors.toList());
		if (!skippedDbNodes.isEmpty()) {
			warnEmptyDatabases(skippedDbNodes);
			return;
		}
		// If either side is disconnected, the error names the target first and the tree selection
		// is cleared.
		boolean targetDisconnected = !targetConnectionNode.getConnection().isConnected();
		boolean sourceDisconnected = dbNodes.stream().anyMatch(db -> !db.getConnection().isConnected());
		if (targetDisconnected || sourceDisconnected) {
			String brokenConnection = targetDisconnected ? "target" : "source";
			MessageDialogs.showError(mainShell, "Copy Database", "Failed to read from " + brokenConnection + " server.");
			getTreeWrapper().select(null, false);
			return;
		}
		// Names listed by each source connection are gathered; a source database that is not among
		// them is reported and nothing is copied.
		Set<String> existingSourceCollections = dbNodes.stream()
				.map(dbNode -> dbNode.getConnection().listCollectionNames(true))
				.flatMap(List::stream).collect(Collectors.toSet());
		List<DatabaseNode> nonExitingNames = dbNodes.stream()
				.filter(db -> !existingSourceCollections.contains(db.getName()))
				.collect(Collectors.toList());
		if (!nonExitingNames.isEmpty()) {
			String databasesNames = nonExitingNames.stream()
					.map(DatabaseNode::getName)
					.collect(Collectors.joining(", ", "[", "]"));
			MessageDialogs.showError(mainShell, "Copy Database", "Database(s) not found on the source server:\n" + databasesNames);
			return;
		}
		try {
			// mapCopyTargets asks about name clashes and may throw CopyCanceledException, which
			// ends the copy silently below.
			Map<ExportRequest, DatabaseNode> targetMap = mapCopyTargets(dbNodes, targetConnectionNode.getConnection());
			for (Map.Entry<ExportRequest, DatabaseNode> entry : targetMap.entrySet()) {
				ExportRequest target = entry.getKey();
				DatabaseNode source = entry.getValue();
				String sourceName = source.getConnection().getConnectionSettings().getName();
				// The progress task is built lazily, only when a copy first asks for it.
				LazyValueHolder progressHolder = new LazyValueHolder(() -> buildCopyProgress(entry, targetConnectionNode.getConnection(), sourceName));
				// The mode decides: a new target database under the chosen name, a replaced one
				// dropped first, or appending into the existing database node of the same name.
				if (target.getFormat() == CopyMode.CREATE_NEW_TARGET) {
					copyIntoNewDatabase(targetConnectionNode, target, source, progressHolder);
				} else if (target.getFormat() == CopyMode.REPLACE_TARGET) {
					copyIntoReplacedDatabase(targetConnectionNode, target, source, progressHolder);
				} else if (target.getFormat() == CopyMode.APPEND) {
					copyCollections(source, targetConnectionNode.getDatabaseNode(source.getName()), progressHolder);
				} else throw new Exception("Not supported CopyMode: " + target.getFormat().toLongDescription());
			}
		} catch (CopyCanceledException e) {
			// canceled by the user
		} catch (Exception e) {
			// Any other failure is shown in an error dialog.
			MessageDialogs.showError(mainShell, "Process failed.", e);
		}
	}

	private void copyIntoReplacedDatabase(ConnectionNode target, ExportRequest request, DatabaseNode source, LazyValueHolder progressHolder) throws Exception {
		String targetName = source.getName();
		List<DatabaseNode> databasesToDrop = Collections.singletonList(target.getDatabaseNode(targetName));
		// The drop runs on a pool thread and is joined; it succeeded when the name no longer
		// appears in the target's listing.
		Boolean replaceSuccess = CompletableFuture.runAsync(() -> {
					target.getConnection().getDatabase(targetName).drop();
				})
				.thenApply(aVoid -> {
					return !target.getConnection().listCollectionNames(true).contains(targetName);
				}).join();
		if (replaceSuccess) {
			// The tree is updated on the UI thread through dropDatabases, which also closes tabs
			// showing the old database; the join waits for that hand-off.
			CompletableFuture.runAsync(() -> {
				WidgetUtils.runOnUiThread(() -> {
					dropDatabases(databasesToDrop);
				});
			}).join();
		} else throw new Exception("The target database wasn't deleted.");

		// The copy then goes into a new node under the request's name.
		String databaseName = resolveDatabaseName(target.getConnection(), request.getName());
		copyCollections(source, new DatabaseNode(databaseName, target), progressHolder);
	}

	private void copyIntoNewDatabase(ConnectionNode target, ExportRequest request, DatabaseNode source, LazyValueHolder progressHolder) throws Exception {
		String databaseName = resolveDatabaseName(target.getConnection(), request.getName());
		copyCollections(source, new DatabaseNode(databaseName, target), progressHolder);
	}

	private void warnEmptyDatabases(List<DatabaseNode> emptyDatabases) {
		String dbNames = emptyDatabases.stream()
				.map(DatabaseNode::getName)
				.collect(Collectors.joining("]\n[", "[", "]"));
		String isAre = emptyDatabases.size() == 1 ? " is" : " are";
		String pluralDatabase = BinaryTypeNames.pluralize("database", emptyDatabases.size() == 1);
		MessageDialogs.showWarning(mainShell,
				"Copy/Paste operation",
				"Operation can't be executed, as " + pluralDatabase + isAre + " empty: " + "\n" + dbNames);
	}

	private ProgressTask buildCopyProgress(Map.Entry<ExportRequest, DatabaseNode> entry, Connection3 targetConnection, String sourceName) {
		ExportRequest target = entry.getKey();
		DatabaseNode source = entry.getValue();
		String targetName = targetConnection.getConnectionSettings().getName();
		// One parent task per database copy, with progress counted by finished children and labels
		// naming source and target. When it finishes, the target connection is reconnected on the
		// UI thread so the tree shows the new content.
		return getDataContext().getProgressService().createTask("Copy Database")
				.withOption(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.withLabels(
						new StyledString("Source DB: ").append(source.getSourceLabel()).append(" @ ").append(sourceName),
						new StyledString("Target DB: ").append(target.getName()).append(" @ ").append(targetName))
				.onFinished(status -> {
					WidgetUtils.runOnUiThread(() -> getConnectionApp().reconnect(targetConnection, null));
					return null;
				})
				.start();
	}

	private String resolveDatabaseName(Connection3 connection, String dbNameInput) throws Exception {
		// A null connection or name throws IllegalArgumentException, and a disconnected connection
		// throws an Exception.
		if (connection == null || dbNameInput == null) throw new IllegalArgumentException();
		if (connection != null && connection.isConnected()) {
			// The database handle is fetched on a pool thread and joined, and the name it reports
			// is returned.
			MongoDatabase newDatabase =
					CompletableFuture.supplyAsync(() -> {
						return connection.getDatabase(dbNameInput);
					}).join();
			return newDatabase.getName();
		} else throw new Exception("Currently not connected");
	}

	private Map<ExportRequest, DatabaseNode> mapCopyTargets(List<DatabaseNode> sources, Connection3 targetConnection) throws CopyCanceledException {

		// multiCopy lets the clash dialog offer its apply-to-all choice.
		boolean multiCopy = sources.size() > 1;
		boolean applyToAll = false;
		boolean applyNonClashPolicy = true;
		// A HashMap, so the copy order follows hashing rather than the selection order.
		Map<ExportRequest, DatabaseNode> result = new HashMap<>();
		List<String> existingTargets = targetConnection.listCollectionNames(applyNonClashPolicy);
		ExportRequest settings = null;

		for (DatabaseNode source : sources) {
			// Without a clash, the source is copied under its own name as a new database, without
			// asking.
			if (!existingTargets.contains(source.getName())) {
				// no name clash regardless of applyToAll value; applyTo All doesn't matter yet
				result.put(new ExportRequest(this, source.getName(), CopyMode.CREATE_NEW_TARGET, false), source);
				continue;
			}
			// On a clash the user is asked, unless an earlier answer had apply-to-all set.
			if (!applyToAll || settings == null) {
				// Names already planned are passed on, so a new name cannot repeat one of them.
				Set<String> nonClashedAliases = result.keySet().stream().map(ExportRequest::getName).collect(Collectors.toSet());
				Optional<ExportRequest> targetSettings = askCopyMode(targetConnection, source.getName(), source.getConnection(), multiCopy, nonClashedAliases);
				// A skip leaves this source out.
				if (!targetSettings.isPresent()) {
					continue;
				}
				applyToAll = targetSettings.get().isFlagSet();
				settings = targetSettings.get();
				result.put(targetSettings.get(), source);
				continue;
			}
			// With apply-to-all set, later clashes reuse the remembered mode and flag under the
			// source's own name. If sources a and b both exist on the target and the user answers
			// Replace with apply-to-all for a, b is replaced without asking.
			result.put(new ExportRequest(this, source.getName(), settings.getFormat(), settings.isFlagSet()), source);
		}
		return result;
	}

	private Optional<ExportRequest> askCopyMode(Connection3 targetConnection, String currentSourceName, Connection3 sourceConnection,
																							boolean multiCopy,
																							Set<String> nonClashedDatabases) throws CopyCanceledException {
		List<String> databaseNames = targetConnection.listDatabaseNames();

		DatabaseClashDialog clashDialog = new DatabaseClashDialog(mainShell,
				"Database with the name [" + currentSourceName + "] already exists. Add database as a:",
				"Copy_of_" + currentSourceName,
				nameValidator(databaseNames, nonClashedDatabases), currentSourceName, sourceConnection.getConnectionSettings().getName(),
				targetConnection.getConnectionSettings().getName(), multiCopy);
		int result = clashDialog.open();
		// A result of 0 accepts: a new target takes the typed name (the default is
		// "Copy_of_<name>") and other modes keep the source name. 9 skips this database, 7 and 1
		// cancel the whole copy by throwing, and any other code skips.
		if (result == 0) {
			if (clashDialog.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
				return Optional.of(new ExportRequest(this, clashDialog.getValue(), CopyMode.CREATE_NEW_TARGET, clashDialog.isApplyToAllChecked()));
			} else
				return Optional.of(new ExportRequest(this, currentSourceName, clashDialog.getCopyMode(), clashDialog.isApplyToAllChecked()));
		} else if (result == 9) return Optional.empty();
		else if (result == 7 | result == 1) {
			throw new CopyCanceledException("Database copy/Paste operation canceled by user");
		}
		return Optional.empty();
	}

	private Function<String, Optional<String>> nameValidator(List<String> existingNames, Set<String> nonClashedDatabases) {
		return newName -> {
			// A name that already exists on the target server or is already planned is refused;
			// otherwise the problems Identifiers finds are joined one per line, and an empty
			// Optional means the name is valid.
			if (existingNames.contains(newName) || nonClashedDatabases.contains(newName)) {
				return Optional.of("This name already exists.");
			}
			List<String> errors = Identifiers.findProblems(newName);
			return errors.isEmpty() ? Optional.empty() : Optional.of(String.join("\n", errors));
		};
	}

	void copyCollections(DatabaseNode source, DatabaseNode target, LazyValueHolder progress) {
		if (source == null)
			return;
		if (target == null)
			return;
		if (source.getConnection() == null)
			return;
		if (target.getConnection() == null)
			return;

		// Copying a database onto itself on the same server is refused.
		if (source.getName().equals(target.getName()) && source.getConnection().isSameAs(target.getConnection())) {
			MessageDialogs.showError(getShell(), "Copy Collections",
					"Cannot copy database '" + source.getName() + "' onto itself.");
			return;
		}

		// Collection names load asynchronously. The callback returns if the shell is gone, and
		// shows a failure on the UI thread.
		source.getConnection().loadCollectionNames(source.getName(), e -> {

			if (getShell().isDisposed())
				return;
			if (e != null) {
				getShell().getDisplay().asyncExec(() -> {
					MessageDialogs.showError(getShell(), "Copy Database", "Failed to read source collection names",
							e);
					return;
				});
				return;
			}

			getShell().getDisplay().asyncExec(() -> {
				DatabaseMenuOwner menuOwner = navigator2.getMenuOwner();
				// On the UI thread the source's children are loaded and refreshed and the source
				// node is refreshed, then the copy starts.
				source.loadChildren(b -> {
					if (WidgetUtils.isTreeUsable(menuOwner.getViewer().getTree())) {
						menuOwner.getViewer().refresh(b, true);
					}
				});

				menuOwner.getViewer().refresh(source, true);

				// Collections come first, followed by items marked copyable; items whose names
				// getExcludedNames lists are left out of the copy.
				List items = new ArrayList<>();

				items.addAll(source.getCollections());
				for (ItemNode node : source.getItems()) {
					if (node.isCopyable()) {
						items.add(node);
					}
				}

				Set<String> excludedNames = source.getExcludedNames();
				items.removeIf(item -> excludedNames.contains(((ItemNode) item).getName()));
				// external is true, so a clash inside the same database gets the copy-into-self
				// preset.
				startCollectionCopy(items, null, target, true, progress);

			});

		});
	}

  /**
   * Invoked via the "Copy Collection(s)" action. Copies the selected collection, unless it is a
   * system collection.
   */
  public void copySelectedCollection() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelectedTreeItems();
    if (isEmpty(selection)) {
      return;
    }
    
    TreeItem si = selection[0];
    Object data = si.getData();
    if (data instanceof CollectionInfo) {
      CollectionInfo info = (CollectionInfo) data;
      // System collections are not copied this way.
      if (info.isSystem()) {
        return;
      }
      List<CollectionInfo> selectedCollections = new ArrayList<>();
      selectedCollections.add(info);
      // The target is the collection's own database with external set to false, so the clash
      // dialog uses the duplicate preset and, for this single collection, starts in
      // create-new-target mode.
      startCollectionCopy(selectedCollections, null, info.getDatabase(), false, LazyValueHolder.empty());
    }
  }
  
  /**
   * Copies the collections onto the target connection. Databases of the source names which are
   * missing on the target connection are added first.
   */
  void copyCollectionsToDatabase(List<CollectionInfo> collections, ConnectionNode targetConnection) {
    if (collections == null || targetConnection == null) {
      return;
    }
    if (collections.isEmpty()) {
      return;
    }
    // A mutable list, so new database names can be added to it.
    List<String> targetDatabaseNames = targetConnection.getDatabases().stream().map(d -> d.getName()).collect(Collectors.toList());

    Set<String> sourceDbNames = collections.stream().map(c -> c.getDatabaseName()).collect(Collectors.toSet());    
    // Missing source databases are created on the target first, and each name is added to the list
    // so it is handled only once.
    sourceDbNames.forEach(s -> {
      if (!targetDatabaseNames.contains(s)) {
        createDatabase(targetConnection, s);
        targetDatabaseNames.add(s);
      }
    }); 
    
    // Every collection goes into the target database named after the first collection's database.
    String targetDatabaseName = collections.get(0).getDatabaseName();
    DatabaseNode dbNode = targetConnection.findDatabase(targetDatabaseName);
    copyCollections(collections, null, dbNode);
  }

  /**
   * Copy one or several collections and views into the target database.
   *
   * @return true if the copy was started
   */
  boolean copyCollections(List<CollectionInfo> collections, List<ViewInfo> views, DatabaseNode target) {
    return startCollectionCopy(collections, views, target, true, LazyValueHolder.empty());
  }
  
  boolean startCollectionCopy(List<CollectionInfo> collections, List<ViewInfo> views, DatabaseNode target, boolean external, LazyValueHolder lvh) { 
    // False for a missing or placeholder target.
    if (target == null || target.isPlaceholder()) {
      return false;
    }

    if (null != collections) {
      for (CollectionInfo collection: collections) {
        // Any source whose connection is missing or closed stops the copy with an error.
        if (collection.getConnection() == null || !collection.getConnection().isConnected()) {
          MessageDialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
          return false;
        }
      }
      boolean warn = false;
      try {
        // warn becomes true when any source has a document validator, which collectionExists
        // checks. Reading them may throw, and that stops the copy.
        warn = collections.stream().anyMatch(ci -> collectionExists(ci));
      } 
      catch (Exception sex) {
        MessageDialogs.showError(getShell(), "Copy Collections / Views", "Failed to access source collections", sex);
        return false;
      }
      
      if (warn) {
        // The note is shown only when the target database reports no validator; a failing check
        // gives false, so no question is asked. The answer is remembered under the given key.
        boolean sup = ValidatorInfo.supplyOrDefault(() -> !ValidatorInfo.hasValidator(target.getConnection(), target.getName()) , false);
        if (sup) {
          boolean yes = MessageDialogs.askWithKey(getShell(), "Copy Collection", 
              "Please note that document validator will not be copied.", 
              "CopyCollectionsWithoutDocumentValidator");
          if (!yes) {
            return false;
          }
        }
      }
    }
    
    // The lists are copied before the asynchronous work starts.
    final List<CollectionInfo> sourceCopy = new ArrayList<>();
    final List<ViewInfo> namesCopy = new ArrayList<>();
    if (collections != null) {
      sourceCopy.addAll(collections);
    }
    if (views != null) {
      namesCopy.addAll(views);
    }
    // The target's names load first, and a load error is shown on the UI thread.
    target.getConnection().loadCollectionNames(target.getName(), 
        (err) -> {
          if (getShell().isDisposed()) {
            return;
          }
          if (err != null) {
            getShell().getDisplay().asyncExec(() -> MessageDialogs.showError(getShell(), 
                "Copy Collections / Views", "Failed to read target collection/view names", err));
            return;
          }
          getShell().getDisplay().asyncExec(() -> {
            DatabaseMenuOwner tw = navigator2.getMenuOwner();
            // The target's wrappers are refreshed when the tree is not empty; a failing refresh of
            // the target itself is only logged.
            target.forEachWrapper(c -> {
              if (!WidgetUtils.isTreeEmpty(tw.getViewer().getTree())) {
                tw.getViewer().refresh(c, true);
              }
            });
            try {
              tw.getViewer().refresh(target, true);
            }
            catch (Exception ex) {
              Logger.error(ex);
            }
            
            // Views are copied only when the collection batch was not cancelled.
            boolean ok = copyCollectionBatch(sourceCopy, target, external, lvh);        
            if (ok) {
              copyViews(namesCopy, target, lvh);        
            }
          });
        });
    // True once the work is scheduled; the copy itself runs later.
    return true;
  }

  public void copyIndexes(List<IndexSource> sources, IndexCopyRequest target) {
    if (sources == null || sources.isEmpty()) {
      return;
    }
    if (target == null) {
      return;
    }

    // A set, so identical index documents from several sources are kept only once.
    Set<Document> sdocs = new HashSet<>();
    try {
      for (IndexSource s : sources) {
        Connection2 sconn = s.getConnection();
        // A closed source connection shows an error and stops here.
        if (sconn.isClosed()) {
          throw new IllegalStateException("Source connection was closed.");
        }

        String sfrom = s.getDatabaseName();
        String cfrom = s.getCollectionName();
        sconn.getClient().getDatabase(sfrom).getCollection(cfrom).listIndexes().into(sdocs);
      }
    } 
    catch (Exception ex) {
      MessageDialogs.showError(getShell(), "Failed to acquire index info.", ex);
      return;
    }

    // Indexes are written through an import session that aborts on conflicts.
    ImportSession session = new ImportSession(target.getConnection(), target.getDatabaseName(),
        target.getCollectionName(), ImportConflictMode.ABORT);
    ImportProcessor iproc = session.createProcessor();
    // Sources are first checked against the target's existing index names; a failure shows a
    // warning and stops.
    if (!iproc.validateSources(sources, target.getExistingIndexNames(), msg -> 
    MessageDialogs.showWarning(getShell(), "Process failed.", msg))) {
      return;
    }

    // Keeps the listed documents whose "name" is one of the requested index names; none left means
    // the indexes no longer exist.
    List<Document> mds = sdocs.stream().filter(
        d -> sources.stream().anyMatch(s -> d.getString("name").equals(s.getIndexName())))
        .toList();

    if (CollectionUtils.isEmpty(mds)) {
      MessageDialogs.showWarning(getShell(), "Process failed.",
          "The source indexes do not exist anymore.");
      return;
    }

    // Each index is validated against the target, and invalid ones are left out after their
    // warning.
    List<Document> valid = mds.stream().filter(d -> iproc.validateIndex(d, target, 
        msg -> MessageDialogs.showWarning(getShell(), "Process failed.", msg)))
        .collect(Collectors.toList());

    // On the UI thread, an index manager open on the target shows an in-progress status ("Copying
    // indexes are in progress" for several sources), then the write task starts with the copy task
    // after it.
    WidgetUtils.runSync(() -> {
      // If the target collection has opened in an index manager, then update the status bar about
      // the ongoing operation. 
      Pair<?, IndexManagerTab> op = findIndexManagerTab(target.getConnection(), target.getDatabaseName(), target.getCollectionName());
      IndexManagerTab matchingMgr = null != op ? op.getSecond() : null;
      if (null != matchingMgr && CollectionUtils.isNotEmpty(sources)) {
        String msg = sources.size() > 1 ? "Copying indexes are in progress" : "Copying index is in progress";
        matchingMgr.getStatusBar().setStatus(msg, ProgressStatus.IN_PROGRESS);
      } 
      StreamWriteTask streamWriteTask = new StreamWriteTask(this, session, valid);
      CopyIndexesTask indexTask = new CopyIndexesTask(this, matchingMgr, sources, target);
      AsyncTasks.startTask(streamWriteTask, null, indexTask);
    });
  }

  public List<String> listIndexNames(CollectionInfo source) {
    if (!source.isView()) {
      Set<Document> sdocs = new HashSet<>();
      // A plain collection lists its index names from the server, while a view returns the names
      // of the index entries its tree node holds.
      source.getConnection().getClient().getDatabase(source.getDatabaseName()).getCollection(source.getName()).listIndexes().into(sdocs);
      return sdocs.stream().map(d -> d.getString("name")).collect(Collectors.toList());
    } 
    else {
      return source.getIndexesNode().getIndexes().stream().map(IndexNode::getIndexName).collect(Collectors.toList());
    }
  }

  /**
   * Invoked via context menu in explorer for a list of collection infos, which are copied onto
   * the given collection.
   * 
   * @param list List of collection infos
   * @param ci The target collection
   */
  public void copyCollectionList(List<CollectionInfo> list, CollectionInfo ci) {
    for (CollectionInfo collection: list) {
      if (collection.getConnection() == null || !collection.getConnection().isConnected()) {
        MessageDialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
        return;
      }
    }
    
    // The validator note is asked only when some source has a validator and the target collection
    // reports none.
    boolean warn = list.stream().anyMatch(iop -> collectionExists(iop));
    if (warn) {
      boolean sup = ValidatorInfo.supplyOrDefault(() -> !ValidatorInfo.hasValidatorForCollection(ci.getConnection(), ci.getDatabase().getName(), ci.getName()), false);
      if (sup) {
        boolean yes = MessageDialogs.askWithKey(getShell(), "Copy Collection", 
            "Please note that document validator will not be copied.", 
            "CopyCollectionsWithoutDocumentValidator");
        if (!yes) {
          return;
        }
      }
    }
    
    // The copier does the work, and the tree refreshes only when it reports success.
    CollectionCopier operation = new CollectionCopier(getDataContext(), getTreeWrapper(), getConnectionApp(), getShell(), getDataModel());
    boolean result = operation.copyCollections(list, ci);
    if (result) {
      refreshTree();
    }
  }

  /**
   * Checks whether the collection has a document validator.
   * 
   * @param ci The CollectionInfo entry which will be used to identify the collection.
   * @return true if a validator was found, false if not.
   */
  private boolean collectionExists(CollectionInfo ci) {
    // Any failure while reading the validator counts as none, through the empty default.
    MongoDatabase db = ci.getConnection().openDatabase(ci.getDatabaseName());
    String cname = ci.getName();
    return ValidatorInfo.supplyOrDefault(() -> ValidatorInfo.findValidator(db, cname), Optional.empty()).isPresent();
  }

  /**
   * Copies the collections into the target database. For each name clash with an existing
   * collection the user is asked how to resolve it, or the remembered answer is applied.
   * 
   * @param list List of source collections
   * @param targetDatabase The target database info.
   * @return false if the user cancelled, true otherwise
   */
  private boolean copyCollectionBatch(List<CollectionInfo> list, DatabaseNode targetDatabase,
      boolean external, LazyValueHolder lvh) {
    // Having nothing to copy is not a cancel, so these guards answer true.
    if (list == null) {
      return true;
    }

    if (targetDatabase == null) {
      return true;
    }

    if (targetDatabase.getConnection() == null) {
      return true;
    }

    List<CopyRequest> jobList = new ArrayList<>();
    Connection2 targetConnection = targetDatabase.getConnection();
    // Target names are listed once, before the loop; names planned during the loop are tracked
    // through jobList.
    List<String> targetNames = targetConnection.listNames(targetDatabase.getName(), true);
    // The remembered answers start as append, new id on clash, with data and indexes included, and
    // are used only after a dialog with apply-to-all.
    boolean rememberedOption = false;
    boolean rememberedData = true;
    boolean rememberedIndices = true;
    ImportConflictMode rememberedClash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
    CopyMode rememberedMode = CopyMode.APPEND;
    for (int idx = 0; idx < list.size(); idx++) {
      CollectionInfo ci = list.get(idx);
      CopyMode mode = CopyMode.APPEND;
      ImportConflictMode clash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
      boolean includeData = true;
      boolean includeIndices = true;
      String targetName = ci.getName();

      // Only a clashing name needs a decision; any other collection is appended under its own
      // name.
      if ((targetNames != null) && targetNames.contains(ci.getName())) {
        if (rememberedOption == false) {
          DatabaseNode source = ci.getDatabase();
          Connection2 sourceConnection = source.getConnection();
          String endName = uniqueCopyName(jobList, targetNames, ci);
          CopyModePreset preset = CopyModePreset.DEFAULT;
          // Preset: system collections may only replace, and the same database on the same server
          // gets copy-into-self when external is set and duplicate otherwise.
          if (ci instanceof SystemCollectionItem) {
            preset = CopyModePreset.REPLACE_ONLY;
          }
          else if (ci.getDatabaseName().equals(targetDatabase.getName())
              && targetConnection.isSameServer(ci.getConnection())) {
            preset = external ? CopyModePreset.COPY_INTO_SELF : CopyModePreset.DUPLICATE;
          }
          // The validator note is shown only when the proposed target name has a validator and the
          // source has one too.
          boolean sup = ValidatorInfo.supplyOrDefault(() -> ValidatorInfo.hasValidatorForCollection(targetConnection, targetDatabase.getName(), endName), false);
          if (sup) {
            sup = collectionExists(ci);
          }

          // The third argument tells the dialog whether more collections follow: for 3
          // collections, index 0 gives true and index 2 gives false.
          ExportOptionsDialog dialog = new ExportOptionsDialog(getShell(), endName,
              idx < (list.size() - 1), true, sup, preset);
          dialog.setSourceAndTarget(sourceConnection, source.getName(), ci.getName(),
              targetConnection, targetDatabase.getName(), ci.getName());
          // A single collection copied into its own database starts in create-new-target mode.
          if (list.size() == 1 && source == targetDatabase) {
            dialog.setMode(CopyMode.CREATE_NEW_TARGET);
          }

          boolean ok = dialog.open() == 0;
          // Cancelling drops the whole batch, before anything has started.
          if (!ok) {
            return false;
          }

          mode = dialog.getMode();
          clash = dialog.getClashMode();
          includeData = dialog.isIncludeData();
          includeIndices = dialog.isIncludeIndexes();

          // A new target takes the dialog's name and inserts with new ids; replace forces
          // overwrite on clash.
          if (mode == CopyMode.CREATE_NEW_TARGET) {
            targetName = dialog.getTargetName();
            clash = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
          }
          else if (mode == CopyMode.REPLACE_TARGET) {
            clash = ImportConflictMode.OVERWRITE_EXISTING;
          }

          // apply-to-all remembers this answer for later clashes.
          if (dialog.isApplyToAll()) {
            rememberedOption = true;
            rememberedMode = mode;
            rememberedClash = clash;
            rememberedData = includeData;
            rememberedIndices = includeIndices;
          }
        }
        else {
          mode = rememberedMode;
          clash = rememberedClash;
          includeData = rememberedData;
          includeIndices = rememberedIndices;
          // A remembered create-new-target answer gets a fresh unique name for each collection.
          if (mode == CopyMode.CREATE_NEW_TARGET) {
            targetName = uniqueCopyName(jobList, targetNames, ci);
          }
        }
      }
      jobList.add(new CopyRequest(ci, mode, clash, targetName, includeData, false, includeIndices));
    }

    if (jobList.isEmpty()) {
      return true;
    }

    // The source database and connection are taken from the first request and used for every
    // request.
    DatabaseNode sourceDatabase = jobList.get(0).source.getDatabase();
    Connection2 sourceConnection = sourceDatabase.getConnection();

    // The parent is the lazy holder's task, loaded now if it has not been loaded yet; an empty
    // holder gives no parent.
    ProgressTask parentTask = (ProgressTask) (lvh.isLoaded() ? lvh.getLoaded().orElse(null) : lvh.load().orElse(null));
    ProgressJobFactory jobFactory = navigator2.getOperationsController();
    ProgressTask copyCollectionsOperation = jobFactory.createBuilder()
        .withParent(parentTask).withTitle("Copy Collections - ")
        .withOptions(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.ADD_PROGRESS_AT_END)
        .withHeaders(new StyledString("Source DB: ")
            .append(sourceDatabase.getLabel()).append(" @ ").append(sourceConnection.getServer().getName()), 
            new StyledString("Target DB: ")
            .append(targetDatabase.getLabel()).append(" @ ").append(targetConnection.getServer().getName()))
        .build();

    // finished[0] counts the copies done and finished[1] holds the total, in an array so the
    // callbacks can change it. Updates run on the UI thread, so they do not race. With 3 copies
    // the task shows 1/3, then 2/3, and completes on the third.
    int[] finished = new int[] { 0, jobList.size() };
    copyCollectionsOperation.update(finished[0], finished[1]);

    for (CopyRequest ir : jobList) {
      Function<String, Void> onSuccess = (v) -> {
        WidgetUtils.runAsync(() -> {
          finished[0]++;
          if (finished[0] >= finished[1]) {
            copyCollectionsOperation.complete();
          }
          else {
            copyCollectionsOperation.update(finished[0], finished[1]);
          }
          navigator2.getMenuOwner().refreshDatabase(targetDatabase);
        });
        return null;
      };

      // Errors count as finished too, so the parent task still completes.
      Consumer<Throwable> onError = (e) -> {
        String wrapped = ErrorFactory.wrap("", e);
        onSuccess.apply(wrapped);
      };

      ProgressTask collectionCopyOperation = jobFactory.createBuilder().withParent(copyCollectionsOperation)
          .onSuccess(onSuccess).onError(onError)
          .withLabel(ir.source.styledLabel().append(" \u2192 ").append(ir.targetName))
          .withOptions(ProgressOption.ADD_PROGRESS_AT_END).withMessage("Copying documents").build();

      // Documents are copied through the documents view controller, which is also told whether the
      // mode is replace.
      TaskHandle handle = appService.getDocsView().exportDocuments(
          sourceConnection, sourceDatabase.getName(), ir.source.getName(), // source
          collectionCopyOperation,
          targetConnection, targetDatabase.getName(), ir.targetName, // target
          ir.clashPolicy, ir.mode == CopyMode.REPLACE_TARGET, ir.includeData, ir.includeHeaders);

      // The handle is attached to both the child task and the parent task.
      collectionCopyOperation.attachHandle(handle);
      copyCollectionsOperation.attachHandle(handle);
    }

    // The parent task is registered and the operations area revealed.
    navigator2.getOperationsController().register(copyCollectionsOperation);
    navigator2.revealOperations();
    return true;
  }

  private String uniqueCopyName(List<CopyRequest> jobs, List<String> targetNames,
      CollectionInfo ci) {
    String targetName = "";
    // Tries "Copy_of_x", then "Copy(1)_of_x", "Copy(2)_of_x" and so on, and takes the first name
    // that is neither on the target nor already planned: with Copy_of_users present, users becomes
    // Copy(1)_of_users.
    for (int iter = 0; iter < Integer.MAX_VALUE; iter++) {
      if (iter == 0) {
        targetName = "Copy_of_" + ci.getName();
      }
      else {
        targetName = String.format("Copy(%d)_of_%s", iter, ci.getName());
      }

      boolean exists = targetNames.contains(targetName);
      boolean planned = false;
      for (CopyRequest req : jobs) {
        if (targetName.equals(req.targetName)) {
          planned = true;
          break;
        }
      }

      if (!exists && !planned) {
        break;
      }
    }
    return targetName;
  }

  /**
   * Copies views into the target database. A view whose name is already taken in the target
   * database is copied under a new "Copy_of_" name.
   * 
   * @param views List of views
   * @param targetDatabase The target database
   */
  private void copyViews(List<ViewInfo> views, DatabaseNode targetDatabase, LazyValueHolder lvh) {
    if (views == null) {
      return;
    }

    List<ScopedPropertyStore> list = new ArrayList<>();
    Connection2 targetConnection = targetDatabase.getConnection();
    for (ViewInfo vi : views) {
      String targetName = vi.getName();
      // Uses the same naming rule as for collections, checked against the target database's
      // children.
      if (targetDatabase.hasChild(vi.getName())) {
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
          if (i == 0) {
            targetName = "Copy_of_" + vi.getName();
          }
          else {
            targetName = String.format("Copy(%d)_of_%s", i, vi.getName());
          }
          boolean exists = targetDatabase.hasChild(targetName);
          boolean planned = false;
          for (ScopedPropertyStore store : list) {
            if (targetName.equals(store.targetName)) {
              planned = true;
              break;
            }
          }
          if (!exists && !planned) {
            break;
          }
        }
      }
      list.add(new ScopedPropertyStore(vi, targetName));
    }

    if (list.isEmpty()) {
      return;
    }

    // The first view's connection labels the task.
    ViewInfo firstView = list.get(0).source;
    Connection2 sourceConnection = firstView.getConnection();

    ProgressTask parentTask = (ProgressTask) (lvh.isLoaded() ? lvh.getLoaded().orElse(null) : lvh.load().orElse(null));
    ProgressJobFactory jobFactory = navigator2.getOperationsController();
    ProgressTask copyViewsOperation = jobFactory.createBuilder()
        .withParent(parentTask).withTitle("Copy Views - ")
        .withOptions(ProgressOption.PROGRESS_IN_TITLE)
        .withHeaders(new StyledString("Source DB: ")
            .append(firstView.getDatabaseName()).append(" @ ").append(sourceConnection.getServer().getName()), 
            new StyledString("Target DB: ")
            .append(targetDatabase.getLabel()).append(" @ ").append(targetConnection.getServer().getName()))
        .build();

    // Counted the same way as collection copies; each view task shows indeterminate progress.
    int[] finished = new int[] { 0, list.size() };
    copyViewsOperation.update(finished[0], finished[1]);

    for (ScopedPropertyStore store : list) {
      Function<String, Void> onSuccess = (v) -> {
        WidgetUtils.runAsync(() -> {
          finished[0]++;
          if (finished[0] >= finished[1]) {
            copyViewsOperation.complete();
          }
          else {
            copyViewsOperation.update(finished[0], finished[1]);
          }
          navigator2.getMenuOwner().refreshDatabase(targetDatabase);
        });
        return null;
      };

      Consumer<Throwable> onError = (e) -> {
        String wrapped = ErrorFactory.wrap("", e);
        onSuccess.apply(wrapped);
      };

      ProgressTask viewOperation = jobFactory.createBuilder()
          .withParent(copyViewsOperation).onSuccess(onSuccess).onError(onError)
          .withLabel(store.source.getLabel().append(" \u2192 ").append(store.targetName))
          .withOptions(ProgressOption.INDETERMINATE_PROGRESS, ProgressOption.ADD_PROGRESS_AT_END)
          .build();
      // Each view is copied through the documents view controller under its chosen name.
      TaskHandle handle = appService.getDocsView().copyView(store.source.getDefinition(),
          viewOperation, targetConnection, targetDatabase.getName(), store.targetName);
      viewOperation.attachHandle(handle);
      copyViewsOperation.attachHandle(handle);
    }

    navigator2.getOperationsController().register(copyViewsOperation);
    // The tree is refreshed after the task is registered.
    refreshTree();
  }

  /**
   * The method opens a dialog, which reads in the collection to create a view on, and then opens
   * the create view dialog for it.
   */
  void addView() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelectedTreeItems();
    if (isEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    // The database comes from a database node, a collection wrapper or a collection; any other
    // selection does nothing.
    DatabaseNode databaseNode = null;
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    }
    else if (data instanceof CollectionWrapperNode) {
      databaseNode = ((CollectionWrapperNode) data).getDatabaseNode();
    }
    else if (data instanceof CollectionInfo) {
      databaseNode = ((CollectionInfo) data).getDatabase();
    }
    else {
      return;
    }

    ViewNameDialog dialog = new ViewNameDialog(getShell(),
        databaseNode.getConnection(), databaseNode.getName(), "Add View",
        "Please enter the collection you want to create a view on:", false);

    // Cancelling ends here.
    boolean ok = dialog.open() == 0;
    if (!ok) {
      return;
    }

    List<String> result = dialog.getResults();
    // Exactly one collection name is needed.
    if (result.size() != 1) {
      return;
    }
    // Opens the create-view editor on that collection.
    openCreateView(databaseNode.getConnection(), databaseNode.getName(), result.get(0));
  }
   
  void openCreateDialog(String type) {
    TreeItem[] selection = navigator2.getMenuOwner().getSelectedTreeItems();
    if (isEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    DatabaseNode databaseNode = null;
    // Only a database or database wrapper node counts.
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    } 
    else if (data instanceof DatabaseWrapperNode) {
      databaseNode = ((DatabaseWrapperNode) data).getDatabaseNode();
    }
    else {
      return;
    }

    CreateObjectDialog dialog = new CreateObjectDialog(getShell(), databaseNode.getConnection(), databaseNode.getName());
    boolean ok = dialog.open() == 0;
    if (!ok) {
      return;
    }
    // Every field of the dialog goes to the controller, together with the type.
    appService.createCollection(databaseNode, dialog.getObjectName(),
        dialog.isCapped(), dialog.getMaxSize(), dialog.getMaxDocuments(), dialog.getStorageOptions(),dialog.getValidatorInfo(),
        dialog.getCollation(), dialog.isTimeSeries(), dialog.getExpireAfterSeconds(), dialog.getTimeSeriesOptions(),dialog.getClusteredIndex(), type);
  }

  /**
   * Passes a change of the data object represented by the event on to the database tree.
   * 
   * @param connection The connection (server) of interest.
   * @param dnode The database node of interest.
   * @param evt The event that has fired.
   * @param value The value that goes with the event.
   */
  public void notifyChanged(Connection2 connection, DatabaseNode dnode, ChangeEvent evt, String value) {
    DatabaseMenuOwner cmp = navigator2.getMenuOwner();
    if (cmp == null) {
      // component not opened
      return;
    }

    cmp.forwardEvent(connection, dnode, evt, value);
  }

  /**
   * Passes a name change of the given connection on to the database tree.
   * 
   * @param connection The connection (server) of interest.
   * @param name The new name.
   */
  public void notifyNameChanged(Connection2 connection, String name) {
    DatabaseMenuOwner cmp = navigator2.getMenuOwner();
    if (cmp == null) {
      // component not opened
      return;
    }

    cmp.notifyNameChanged(connection, name);
  }

  /**
   * If selection points to a database (or its views node), then hands that database to the
   * application service.
   */
  void dropCollection() {
    TreeItem[] selection = navigator2.getMenuOwner().getSelectedTreeItems();
    if (isEmpty(selection)) {
      return;
    }
    TreeItem si = selection[0];
    Object data = si.getData();
    DatabaseNode databaseNode = null;
    if (data instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) data;
    }
    else if (data instanceof ViewsFolder) {
      databaseNode = ((ViewsFolder) data).getDatabase();
    }

    if (databaseNode == null || databaseNode.isPlaceholder()) {
      return;
    }

    appService.addGridFsBucket(databaseNode);
  }

    void openSelected() {
        final TreeItem[] items = navigator2.getTree().getSelectedTreeItems();
        if (isEmpty(items)) {
            return;
        }

        final Object data = items[0].getData();
        if (data instanceof ConnectionNode) {
            final ConnectionNode connectionNode = (ConnectionNode) data;
            appService.createDatabase(connectionNode);
        }
    }

    void processSelected() {
        final List items = navigator2.getTree().getSelectedItems();

        if (items.isEmpty() || DatabaseMenuOwner.anyMatches(items)) {
            return;
        }

        appService.dropIndexes(items);
    }

    void setLogIndexHidden(boolean doHide) {
        final List indexes = navigator2.getTree().getSelectedItems();

        // Nothing happens for an empty selection or when anyMatches flags it; otherwise usage is
        // logged and the hidden flag is set on the selected indexes.
        if (indexes.isEmpty() || DatabaseMenuOwner.anyMatches(indexes)) {
            return;
        }

        if (doHide) {
            UsageTracker.INSTANCE.logIndexHide();
        } else {
            UsageTracker.INSTANCE.logIndexUnHide();
        }

        appService.updateIndexHidden(indexes, doHide);

    }

    /**
     * Opens a collection tab for the node's context: the collection of a collection node (an open
     * tab for it is reused), or an empty collection tab on the database of a database node, on the
     * connection of a connection node, or with no connection when there is no node.
     */
    private CollectionTab openCollectionInternally(Connection2 connection, ConnectionNode2 node, ClientHandle handle) {
        // A collection node goes through openCollectionTab, so an open tab for it is reused.
        if (node instanceof CollectionInfo) {
            return openCollectionTab(connection, ((CollectionInfo) node).getDatabaseName(), node.getName(), "connectionTree");
        }
        // Other nodes need the collection tab feature.
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.COLLECTION_TAB)) {
            return null;
        }
        UsageTracker.INSTANCE.logOpenedCollectionView("connectionTree");
        // A database node passes its name, while a connection node or no node passes no database.
        final String databaseName = node instanceof DatabaseNode ? node.getName() : null;
        return TabFactory.createCollectionTab(handle.getConnectionTab(), databaseName, null, connection);
    }

    /**
     * The tree's Open Collection Tab: opens the node the menu was opened on, whatever tab is
     * active.
     */
    void openSelectedTab() {
        // ---------------------------------------------------------------------------
        // Get the current navigation item. If it's a valid context, we can use its information.
        // ---------------------------------------------------------------------------
        final TreeItem[] items = navigator2.getTree().getSelectedTreeItems();
        if (!isEmpty(items)) {

            final Object data = items[0].getData();

            if (data instanceof ConnectionNode || data instanceof DatabaseNode || data instanceof CollectionInfo) {
                final ConnectionNode2 treeNodeData = ((ConnectionNode2) data);
                openCollectionInternally(treeNodeData.getConnection(),
                    treeNodeData, this.activeContext.getClientHandle());
                return;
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
        // For example "", "  " and "<name>" are invalid, and "orders" is valid.
        return (StringUtils.isBlank(text) || text.contains("<") || text.contains(">"));
    }

    void openSchemaView() {
        if(!LicenseChecker.isAvailable(mainShell, LicenseFeature.SCHEMA_EXPLORER)){
            return;
        }
        // ---------------------------------------------------------------------------
        // Get the active tab. If it's a collection tab, we can use its context information.
        // If that is not possible, we try to retrieve the selected item in the navigator.
        // ---------------------------------------------------------------------------
        final BaseTab aggregationState = (BaseTab) lookupContent(this.activeContext, BaseTab.class);
        final TreeItem[] items = navigator2.getTree().getSelectedTreeItems();
        Object data = null;
        if (items != null && items.length != 0) {
            data = items[0].getData();
        }
        // A collection or view node in the tree is kept as a change event, used to name the tab.
        final ChangeEvent changeEvent = (data instanceof CollectionInfo || data instanceof ViewInfoNode
            ? (ChangeEvent) data : null);

        AnalysisSource source;
        // The active tab wins when busy is off, its collection name is valid and it has a
        // connection; a query tab also hands over its query text and options.
        if (aggregationState != null && !this.busy && !isInvalidName(aggregationState.getCollectionName())
            && aggregationState.getConnection() != null) {
            source = AnalysisSource.forCollection(aggregationState.getConnection(), true,
                aggregationState.getDatabaseName(), aggregationState.getCollectionName());
            if (aggregationState instanceof QueryTab) {
                source.setQueryText(((QueryTab) aggregationState).getQueryText());
                source.setQueryOptions(((QueryTab) aggregationState).getQueryOptions());
            }
        } else {
            // With no collection or view selected, an empty source opens under the title "Schema".
            if (!(data instanceof CollectionInfo || data instanceof ViewInfoNode)) {
                source = new AnalysisSource();
                this.openSchemaExplorer(new StyledString("Schema"), source).setFocus();
                return;
            }

            if (changeEvent instanceof ViewInfoNode) {
                final ViewInfoNode viewInfoNode = ((ViewInfoNode) changeEvent);
                source = AnalysisSource.forView(viewInfoNode.getConnection(), true, viewInfoNode.getDatabaseName(),
                    viewInfoNode.getName());
            } else {
                source = AnalysisSource.forCollection(changeEvent.getConnection(), true,
                    changeEvent.getDatabaseName(), changeEvent.getName());
            }
        }
        // The title is "Schema: " plus the connection context when a tree node was found, else
        // just the collection name.
        final StyledString name = new StyledString("Schema: ");
        if (changeEvent != null) {
            name.append(Connection2.getCollectionContext(changeEvent.getConnection(), changeEvent.getDatabaseName(),
                source.getCollectionName()));
        } else {
            name.append(source.getCollectionName());
        }

        this.openSchemaExplorer(name, source).setFocus();

    }

    // Loads the view or collection names first; the report tab is opened once they are available.
    private void openReportTabAfterConnect(final AnalysisResult result, final String name,
                          final ConnectionTab context) {
        final AnalysisSource source = result.getSource();
        final Connection2 connection = (Connection2) source.getConnection().get();

        // The view or collection listing is loaded first. When the load call returns non-null, the
        // report opens at once, and the callback opens it on the UI thread.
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

    private void openReportTab(final AnalysisResult result, final String name,
                          final ConnectionTab context) {
        if(!LicenseChecker.isAvailable(getShell(), LicenseFeature.COLLECTION_TAB)){
            return;
        }
        final AnalysisSource source = result.getSource();
        final Connection2 connection = (Connection2) source.getConnection().get();

        if (source.isView()) {
            // The view is looked up by name; a missing view shows an error and opens nothing.
            final ViewInfo view = (ViewInfo) connection.getViews(source.getDatabaseName()).stream()
                .filter((Predicate<? super ViewInfo>) v -> Objects.equals(v.name, source.getCollectionName()))
                .findFirst().orElse(null);
            if (view == null) {
                MessageDialogs.showError(getShell(), "View could not be found.",
                    "The view '" + source.getDatabaseName() + "." + source.getCollectionName()
                        + "' on which this report is based, does no longer exist.");
                return;
            }

            final ViewTab viewTab = this.openView(
                context, result.getDatabaseName(), view, (Connection2) source.getConnection().get());

            viewTab.setDatabaseName(result.getDatabaseName());
            viewTab.setCollectionName(result.getCollectionName());
            viewTab.setReportName(name);

            // The report's query becomes the tab's text: a Document as JSON, any other object
            // through toString, and no query as "{}".
            if (result.getQuery() instanceof Document) {
                viewTab.setQueryText(DocumentConverter.toJson((Document) result.getQuery()));
            } else if (result.getQuery() != null) {
                viewTab.setQueryText(result.getQuery().toString());
            } else {
                viewTab.setQueryText("{}");
            }

            // Page size comes from the connection config's default, or the global default without
            // a connection.
            final int newLimit;
            if (connection != null) {
                newLimit = connection.getConnectionConfig().getDefaultPageSize();
            } else {
                newLimit = AppSettings.getInstance().getDefaultPageSize();
            }

            viewTab.executeQuery(newLimit, 0);
        } else {
            // Collections are checked by name in the connection's listing.
            final List<String> views = connection.getCollectionNames(source.getDatabaseName(), true);
            if (!views.stream().filter((Predicate<? super String>) v -> Objects
                .equals(v, source.getCollectionName())).findFirst().isPresent()) {

                MessageDialogs.showError(getShell(), "Collection could not be found.",
                    "The collection '" + source.getDatabaseName() + "." + source.getCollectionName()
                        + "' on which this report is based, does no longer exist.");
                return;
            }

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
        final TabContentComposite content = connectionTab.getActiveContent();
        if (content != null) {
            return ((Object) content).getClass();
        }
        return null;
    }

    <T> T lookupContent(final ConnectionTab connectionTab, final Class<T> c) {
        // A missing content stays null through the cast.
        return c.cast(connectionTab.findContent(c));
    }

    /// Looks if the active tab is one of the supported displays for tree-data.
    DocsView resolveDocsView( final ConnectionTab context) {
        final PanelOwner ti = (PanelOwner) lookupContent(context, PanelOwner.class);
        final DocumentsViewTab docsPanel = (DocumentsViewTab) lookupContent(context, DocumentsViewTab.class);
        final BaseStatsTab statsTab = (BaseStatsTab) lookupContent(context, BaseStatsTab.class);
        final ReportTab q = (ReportTab) lookupContent(context, ReportTab.class);
        final SqlTab q2 = (SqlTab) lookupContent(context, SqlTab.class);
        final IntelliShellTab acc = (IntelliShellTab) lookupContent(context, IntelliShellTab.class);
        final SchemaTab l = (SchemaTab) lookupContent(context, SchemaTab.class);

        // The order decides: an active panel owner, then a documents view tab, stats, report, SQL,
        // schema and IntelliShell tab; null when none is present.
        if (ti != null && ti.isActive()) {
            return ti.getDocsView();
        } else if (docsPanel != null) {
            return docsPanel.getDocsView();
        } else if (statsTab != null) {
            return statsTab.getDocsView();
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
        return this.navigator2.getOperationsController();
    }

    public ProgressViewer getDataModel() {
        return this.navigator2.getDataModel();
    }

    public void refreshTree() {
        getTreeWrapper().getViewer().refresh();
    }

    public void reloadTree() {
        navigator2.reloadTree();
    }

    public Optional findSelection() {
        return navigator2.getSelectedOperation();
    }

    public String getLastCodeLanguage() {
        return DefaultStoreHolder.getInstance().getNode("CodeGeneration").getString("lastSelectedLanguage");
    }

    public AnalysisController getAnalysisController() {
        return pendingTask;
    }

    public void setAnalysisController(AnalysisController analysis) {
        // The controller's reports open through openReportTabAfterConnect.
        this.pendingTask = analysis;
        analysis.setReportOpener((result, name, context) -> {
            openReportTabAfterConnect((AnalysisResult) result, (String) name, (ConnectionTab) context);
        });
    }

    public void setMongoActions(ConnectionController mongoActions) {
        // Must be called before any action that reads appService.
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

        // The tab is shown before its panel exists, and the import toolbar is set for the main
        // shell.
        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("CSV Import");
        connectionTab.showTab(tabItem);
        CsvImportPanel panel = CsvImportPanel.create(context, tabItem, null, connection, hostName, dbName);
        tabItem.setControl(panel);

        onImportTabSelected(getShell(), false);
    }

    private void openCollectionImportTab(Connection2 connection, String hostName, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("Collection Import");
        connectionTab.showTab(tabItem);
        CollectionImportPanel panel = CollectionImportPanel.create(context, tabItem, connection, hostName, dbName);
        tabItem.setControl(panel);

        onImportTabSelected(getShell(), false);
    }

    public ExportPanel openExportPanel(Connection2 connection, String hostname, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();
        final AppTabItem tabItem = connectionTab.createTabItem(context, -1, false);

        tabItem.setShowClose(true);
        connectionTab.showTab(tabItem);

        final ExportPanel tableExport = ExportPanel.create(context, tabItem, connection, hostname, dbName);
        tabItem.setControl(tableExport);

        onExportTabSelected(getShell());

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

        onExportTabSelected(getShell());

        return tableExport;
    }

    public void openExportTab(List exportSources, ExportFormat format, String optansDir) {
        openExportTab(exportSources, format, optansDir, activeContext.getClientHandle());
    }

    public void openExportTab(List exportSources, ExportFormat format, String optansDir, ClientHandle context) {
        if (getShell().isDisposed()) {
            return;
        }

        // A mongodump export for which some source has no tool found opens nothing.
        if (ExportFormat.MONGODUMP.equals(format) && hasUnresolvedConnection(exportSources)) {
            // Intentionally left blank.
        } else {
            final String mongodumpRoot = optansDir;

            UsageTracker.INSTANCE.logOpenExportTab(exportSources, format, mongodumpRoot);

            final ConnectionTab connectionTab = context.getConnectionTab();

            // Stops when the tab limit is reached.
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
            // The window is raised with the focus in the new panel.
            revealExportPanel(getShell(), exportPanel);
        }
    }

    /** Brings the window to the front with the focus in the export tab just shown. */
    private static void revealExportPanel(Shell shell, ExportConfigPanel panel) {
        WidgetUtils.activate(shell);
        panel.setFocus();
    }

    /**
     * Whether the connection tab holds as many tabs as the settings allow: only when the user has
     * chosen to limit output tabs, against the maximum set there.
     */
    private boolean isTabLimitReached(ConnectionTab connectionTab) {
        final AppSettings settings = AppSettings.current();
        // With the limit on and a maximum of 10, a connection tab holding 10 tabs has reached it.
        return settings.isShouldLimitIntelliShellResultTabs()
            && connectionTab.getTabCount() >= settings.getMaxNumOfIntelliShellOutputTabs();
    }

    private boolean hasUnresolvedConnection(List exportSources) {
        boolean result = false;
        // Stops at the first source for which no tool is found.
        for (final ExportSource exportSource : (List<ExportSource>) exportSources) {
            final SerializableExportSource serializableSource = (SerializableExportSource) exportSource;

            final ToolLocator locator = new ToolLocator(AppSettings.getInstance());
            final MongoDump foundConnection = (MongoDump) locator
                .find(getShell(), serializableSource.getConnection()).get();

            if (foundConnection == null) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void openBsonArchiveImportTab(Connection2 connection, String databaseName, String collectionName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);
        tabItem.setText("BSON Archive Import");
        connectionTab.showTab(tabItem);
        BsonArchiveImportTab panel = BsonArchiveImportTab.create(context, tabItem, connection, databaseName, collectionName);
        tabItem.setControl(panel);

        onImportTabSelected(getShell(), false);
    }

    public void openJsonImportTab(Connection2 connection, String hostname, String dbName, ClientHandle context) {
        final ConnectionTab connectionTab = context.getConnectionTab();

        final AppTabItem tabItem = connectionTab.createTabItem(context, false);
        tabItem.setShowClose(true);

        final JsonImportPanel panel = JsonImportPanel.create(context, tabItem, connection, hostname, dbName);
        tabItem.setText("JSON Import");
        tabItem.setControl(panel);
        connectionTab.showTab(tabItem);

        onImportTabSelected(getShell(), false);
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

        onImportTabSelected(getShell(), false);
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

        // The unit dialog follows only when a connection, database and collection are given, and
        // not for collection names that start with "system.".
        if (connection != null && !Strings.isNullOrEmpty(db) && !Strings.isNullOrEmpty(dbName) && !dbName.startsWith("system.")) {
            final ReschemaUnit reschemaUnit = new ReschemaUnit("Add new reschema unit",
                    false, true, true, new FetchOptions());

            int res = new UnitEditDialog(getShell(), reschemaUnit).open();
            // The wizard follows only when the dialog is confirmed with OK. The reference stores
            // the connection config id, not the connection object.
            if (res == IDialogConstants.OK_ID) {
                reschemaPanel.addUnitThroughWizard(connection, reschemaUnit.getUnit(),
                    new ReschemaRef(connection.getConnectionConfig().getId(), db, dbName));
            }
        }
        return true;
    }

    public boolean openIntelliShellScriptTab(List exportSources, ClientHandle context) {
        UsageTracker.INSTANCE.logIntelliShellScriptTabOpened();

        final ConnectionTab connectionTab = context.getConnectionTab();

        // Answers false when the tab limit is reached.
        if (isTabLimitReached(connectionTab)) {
            return false;
        } else {
            // Create new tab.
            final AppTabItem tabItem = connectionTab.createTabItem(context, false);
            tabItem.setShowClose(true);
            tabItem.setText("IntelliShell Script");

            final IntelliShellPanel panel = IntelliShellPanel
                .create(context, tabItem);


            // Sources are added only when some are given.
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

        onScriptTabSelected(getShell());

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

        // Data is loaded on a later UI turn, after the tab is shown.
        WidgetUtils.runAsync(exportUnitColumn, (Runnable) exportUnitColumn::loadData);
        onScriptTabSelected(getShell());

        return true;
    }

    ListenableFuture connectSql(final SqlConnectionInfo connectionInfo) {
        final SqlConnectionManager connectionManager = SqlConnectionManager.getInstance();

        final ConnectionProgressHandler progressHandler = new ConnectionProgressHandler(getShell());
        // Aborts are reported to the connection manager.
        progressHandler.setCallback((ConnectionCallback) connectionManager::onConnectionAborted);
        progressHandler.setConnection(connectionInfo);

        final ListenableFuture future = connectionManager.connect(connectionInfo, ConnectionAction.CONNECT, progressHandler);

        // A null future from the manager gives null.
        if (future == null) {
            return null;
        }

        SettableFuture<SqlConnection> settableFuture = SettableFuture.create();

        // Adapts the result to a future of SqlConnection: a null connection fails it with a
        // NullPointerException, and a failure is passed through.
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

    public void openSqlConnection(UUID sqlConnectionId, Consumer positiveListener, Consumer failureListener) {
        // A null id calls the failure listener with null.
        if (sqlConnectionId == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            failureListener.accept(null);
            return;
        }

        SqlConnectionInfo connection = (SqlConnectionInfo) SqlConnectionManager.getInstance().findById(sqlConnectionId);

        // An unknown id does the same.
        if (connection == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            failureListener.accept(null);
        } else {
            FutureUtils.addCallback(connectSql(connection), positiveListener, failureListener);
        }
    }

    /** Opens a tab of the view in the given tab area and selects it. */
    ViewTab createViewTab(ConnectionTab tab, String databaseName, ViewDefinition view, Connection2 connection) {
        ClientHandle handle = tab.getHandle();
        AppTabItem item = tab.createTabItem(handle);
        item.setShowClose(true);
        ViewTab viewTab = ViewTab.create(handle, this, connection, item, databaseName, view);
        item.setControl(viewTab);
        tab.showTabItem(item);
        return viewTab;
    }

    public ViewTab openView( ConnectionTab context, String name, ViewInfo info, Connection connection ) {
        ClientHandle id = context.getHandle();
        AppTabItem tabItem = context.createTabItem( id );
        tabItem.setShowClose( true );
        ViewTab tab = ViewTab.create( id, this, connection, tabItem, name, info );
        context.showTabItem( tabItem );
        return tab;
    }

    public MessageSink getTabs() { return messageSink; }

    private IndexPropertiesTab openDiagramView(
                final String          caption,
                final Connection      conn,
                final String          dbName,
                final String          collectionName,
                final String          diagramFile )
    {
        ClientHandle id = activeContext.getHandle();
        // Added with the flag false; the tab places itself on the item.
        AppTabItem tabItem = activeContext.addTabItem( id, false );
        IndexPropertiesTab tab = IndexPropertiesTab.create( id, this, conn, dbName, collectionName, diagramFile, tabItem );
        tabItem.setShowClose( true );
        tabItem.setText( caption );
        activeContext.showTabItem( tabItem );
        return tab;
    }

    private AppTabItem createTab( final String txt, TabContentComposite content ) {
        // Shared helper: a closable item titled txt on the active handle, shown at once.
        ClientHandle id = activeContext.getHandle();
        AppTabItem tabItem = activeContext.createTabItem( id );
        tabItem.setShowClose( true );
        tabItem.setText( txt );
        tabItem.setControl( content );
        activeContext.showTabItem( tabItem );
        return tabItem;
    }

    /** Brings the folder's window to the front with its selected tab scrolled into view. */
    public void show( final ClientHandle handle ) {
        WidgetUtils.activate( handle.getShell() );
        AppTabItem item = handle.getSelectedItem();
        if( item != null ) handle.showItem( item );
    }

    /**
     * Opens map-reduce for the active tab.
     */
    public void refreshActive() { openFor( activeContext.getHandle() ); }

    public void openFor( final ClientHandle event )
    {
        ConnectionTab context = event.getConnectionTab();
        if( isGone( context ) ) return;

        BaseTab activeTab = (BaseTab) lookupContent( context, BaseTab.class );
        DatabaseMenuOwner position = navigator2.getMenuOwner();
        // Tree focus or showsMap sends map-reduce to the tree's selection.
        if( position.isFocused() || ( showsMap ) ) { position.openMapReduceForSelection(); return; }

        // A missing active tab, or a blank or placeholder database or collection name, does the
        // same.
        if( activeTab == null
                || isInvalidName( activeTab.getDatabaseName() )
                || isInvalidName( activeTab.getCollectionName() ) ) {
            position.openMapReduceForSelection();
            return;
        }
        // Extended tabs hand over their map, reduce and finalize texts, and a null finalize value
        // becomes the text "null" through the concatenation; view tabs get a message instead.
        if( activeTab instanceof ExtendedTab )
            if( activeTab instanceof ViewTab )
                MessageDialogs.showInfo( getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations" );
            else openMapReduce( event, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(),
                                ((ExtendedTab)activeTab).getMapText(),
                                ((ExtendedTab)activeTab).getReduceText(),
                                ((ExtendedTab)activeTab).getFinalizeValue() + "" );
        else                    openMapReduce( event, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(),
                                null, null, null );
    }

    public MapReduceTab openMapReduce( final ClientHandle id,
                                       final Connection     connection,
                                       final String         database,
                                       final String         collectionName,
                                       final String         map,
                                       final String         reduce,
                                       final String         finalize )
    {
        // The license check comes first; the use is logged and the tab shown.
        if( !LicenseChecker.checkFeature( getShell(), LicenseFeature.MAP_REDUCE ) ) return null;
        UsageTracker.INSTANCE.logOpenedMapReduceScreen();
        ConnectionTab context = id.getConnectionTab();
        AppTabItem tabItem = context.createTabItem( id );
        MapReduceTab tab = MapReduceTab.create( id, this, connection, database, collectionName, map, reduce, finalize, tabItem );
        context.showTabItem( tabItem );
        return tab;
    }

    public void removeTab( final ClientHandle id ) { navigator2.getMenuOwner().removeTab( id ); }

    public StoredFunctionsPanel openSelectedStoredFunctions()
    {
        TreeItem[] selection = navigator2.getMenuOwner().getSelectedTreeItems();
        if(  isEmpty( selection ) ) return null;
        return openStoredFunctions( selection[ 0 ].getData() );
    }

    public StoredFunctionsPanel openStoredFunctions( Object element ) {

        // Check for irrelevant tree item selection ...
        if( element == null ) return null;

        final DatabaseNode dbNode;
        // Five node kinds resolve to their database; anything else gives null.
        if(        element instanceof DatabaseNode      ) dbNode = (DatabaseNode) element;
        else if(   element instanceof DatabaseGroupNode ) dbNode = ((DatabaseGroupNode) element).getDatabaseNode();
        else if(   element instanceof CollectionInfo    ) dbNode = ((CollectionInfo) element).getDatabaseNode();
        else if(   element instanceof FunctionGroupNode ) dbNode = ((FunctionGroupNode) element).getDatabaseNode();
        else if(   element instanceof FunctionNode      ) dbNode = ((FunctionNode) element).getDatabaseNode();
        else return null;

        // Create the requested tab item ...
        UsageTracker.INSTANCE.logOpenedStoredJsManager();
        Connection3 conn = dbNode.getConnectionNode().getConnection();
        ClientHandle id = activeContext.getHandle();
        AppTabItem tabItem = activeContext.createTabItem( id );
        tabItem.setShowClose( true );
        tabItem.setText( "Stored Functions: " + dbNode.getName() );

        final StoredFunctionsPanel tab =
                    StoredFunctionsPanel.create( id, this, conn, dbNode.getName() );
        tabItem.setControl( tab );
        activeContext.showTabItem( tabItem );

        return tab;
    }

    BucketTab openBucketView( final String        collection,
                            final String        database,
                            final Connection    connection1 )
    {
        ClientHandle id = activeContext.getHandle();
        AppTabItem tabItem = activeContext.createTabItem( id );
        tabItem.setShowClose( true );
        // A bucket tab key identifies the item.
        tabItem.setTabKey( Connection.createTabKey( connection1, collection, database, NodeKind.BUCKET ) );

        final BucketTab tab =
                BucketTab.create( id, this, connection1, collection, database, tabItem );
        activeContext.showTabItem( tabItem );
        return tab;
    }
    public void notifyBucketChanged( final CollectionInfo bucket ) {
        Connection    connection1 = bucket.getConnection();
        if( connection1                      == null ) return;
        final DatabaseNode  database = bucket.getDatabaseNode();
        if( database                        == null ) return;
        // Every live panel owner on the same connection key, database and bucket name is
        // refreshed.
        for( final ConnectionTab context : ConnectionTab.getAllInstances() ) {
            if(          isGone( context ) ) continue;
            for( AppTabItem tabItem : context.getTabItems() ) {

                TabContentComposite content = tabItem.getContent();
                if(   ! (content instanceof PanelOwner) )   continue;
                PanelOwner item = (PanelOwner) content;
                if( item.getConnection()             == null   ) continue;

                if(  !    connection1.getKey().equals ( item.getConnection().getKey() ) ) continue;
                if(  !    database.getName().equals(item.getDatabaseName()) ) continue;
                if(  !    bucket.getName().equals(item.getCollectionName()) ) continue;
                item.refresh();
            }
        }

        // Then the connection's cache entry for the bucket is invalidated.
        connection1.getCache().invalidate(database.getName(), bucket.getName());
    }

    @SuppressWarnings("unchecked")
    public void removeSelectedItems( final List items )
    {
        if( mainShell.isDisposed() ) return;
        Set<DatabaseNode> nodes = new HashSet<>();
        Set<DatabaseNode> connNodes = new HashSet<>();
        for( ChangeEvent event : (List<ChangeEvent>)  items ) {

            DatabaseNode node1 = event.getDatabaseNode();
            // An event missing its database, connection node, connection or key ends the whole
            // method; events before it are already applied.
            if( node1           == null ) return;
            ConnectionNode node2 = node1.getConnectionNode();
            if( node2           == null ) return;
            Connection    connection3 = node2.getConnection();
            if( connection3       == null ) return;
            if( connection3.getKey() == null ) return;

            nodes.add( node1 );
            if( event instanceof  CollectionInfo ) {

                // Collections are removed from the connection model, and removed time-series
                // collections mark their database for a reload.
                connection3.removeCollection( node1.getName(), event.getName() );

                // Remember the database nodes whose removed collections are time series ...
                Boolean capped = ((CollectionInfo) event).isTimeSeries();
                if( Boolean.TRUE.equals( capped ) )
                    connNodes.add( event.getDatabaseNode() );
            }
            else if( event instanceof ViewNode ) {

                // Views are removed from the connection model.
                connection3.removeView( node1.getName(), event.getName() );
            }
            // Tabs showing the removed object are closed.
            closeRelatedViews( event, connection3.getKey(), node1 );

            // Update internal model ...
            if( event.isInBucket() ) {
                // An item inside a bucket also removes the database's child named after the
                // bucket.
                ChangeEvent child = node1.findChild( event.getBucketName() );
                if( child!= null ) child.remove();
            }
            event.remove();
        }

        // Update tree view ...
        refreshViewer         ( nodes     );
        // Databases are refreshed first, then the marked ones reloaded.
        updateNodes           ( connNodes );
    }

    private void updateNodes(
                final Set<DatabaseNode>             nodes )
    {
        for ( DatabaseNode node1 : nodes ) {
            getTreeWrapper().reloadDatabase ( node1 );
        }
    }

    private void refreshViewer(
                final Set<DatabaseNode>             nodes )
    {
        final TreeViewer viewer = navigator2.getMenuOwner().getViewer();
        for ( DatabaseNode node1 : nodes ) {
            viewer.refresh( node1, /*updateLabels*/ true );
            viewer.update ( node1,  /*properties*/ null );
        }
    }

    private void closeRelatedViews( final ChangeEvent event, final ConnectionKey connection3, final DatabaseNode node1)
    {
        // Close, eventually, all open views ...
        // I.e., for each opened view on the removed model node we destroy the view tab.
        for( final ConnectionTab context : ConnectionTab.getAllInstances() ) {
            if(          isGone( context ) ) continue;
            for( AppTabItem tabItem : context.getTabItems() )
                if( matchesView( tabItem, connection3, event, node1 ) ) tabItem.dispose();
        }
    }

    /**
     * A tab matches only when it shows the event's kind, according to canShowFor, and shares the
     * connection key and database name.
     */
    private boolean matchesView( final AppTabItem tabItem, final ConnectionKey connection3, final ChangeEvent event, final DatabaseNode node1 ) {
        TabContentComposite content = tabItem.getContent();
        if(   ! (content instanceof BaseTab) )   return false;
        BaseTab item = ( BaseTab) content;
        if( ! canShowFor( event, content ) )     return false;
        if( item.getConnection() == null )       return false;

        if(  ! connection3.equals ( item.getConnection().getKey() ) ) return false;
        if(  ! node1.getName().equals ( item.getDatabaseName() ) )   return false;

        // A bucket tab is compared by bucket name and other tabs by the event's name; a report on
        // a view is compared by its view name, so removing view v closes a report whose view name
        // is v.
        String name = getNameFor( event, item );

        if( event instanceof ViewNode && content instanceof ReportTab ) {
            ReportTab reportTab = (ReportTab) item;
            if( reportTab.isOnView() && name.equals( reportTab.getViewName() ) )
                return true;
        }
        return name.equals(  item.getCollectionName() );
    }

    @NotNull private static String getNameFor( final ChangeEvent event, final BaseTab item ) {
        String name2 = item instanceof BucketTab ? event.getBucketName() : event.getName();
        // A null name becomes "".
        if( name2 == null ) name2 = "";
        return name2;
    }

    @SuppressWarnings( "unchecked" )
    public void removeBuckets( final List items ) {
        if( mainShell.isDisposed() ) return;
        Set<CollectionInfo> capped = new HashSet<>();
        for( CollectionEvent timeSeriesInfo : (List<CollectionEvent>)  items ) {

            // Entries without a collection are skipped.
            CollectionInfo bucket = timeSeriesInfo.getGroup().getCollection();
            if( bucket == null ) continue;

            // The entry is removed, and an open index manager refreshes its indexes.
            bucket.removeEntry( timeSeriesInfo );

            DatabaseMenuOwner panel = navigator2.getMenuOwner();

            Pair optionalView = findIndexManagerTab( timeSeriesInfo.getConnection(), timeSeriesInfo.getDatabaseName(), timeSeriesInfo.getCollectionName() );
            if( null != optionalView ) {
                ((IndexManagerTab) optionalView.getSecond()).refreshIndexes( null );
            }
            // Update navigator model node ...
            panel.getViewer().refresh( bucket, /*updateLabels*/ true );
            panel.getViewer().update ( bucket,  /*properties*/ null );

            // Time-series collections and "system.buckets." collections are collected for a
            // counterpart refresh.
            if( bucket.isTimeSeries() ||
                bucket.getName().startsWith( "system.buckets." ) ) { capped.add( bucket ); }
        }
        if(CollectionUtils.isNotEmpty(capped)){
           // Each collected collection's counterpart is refreshed: system.buckets.weather
           // refreshes weather's node, and a time-series weather refreshes system.buckets.weather.
           // One index event is fired for the whole batch.
           capped.forEach(t->{
               if(t.getName().startsWith("system.buckets."))
               {
                   TimeSeriesNode dbFile = (TimeSeriesNode)t;
                   CollectionInfo bc = dbFile.getDatabaseNode().findCollection(dbFile.getName().replace("system.buckets.", ""));
                   getTreeWrapper().refreshCollection(bc);
               }
               else{
                   CollectionInfo res = t.getDatabaseNode().findTimeSeriesNode("system.buckets." + t.getName());
                   getTreeWrapper().refreshCollection(res);
               }

           });
           IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    private boolean canShowFor( final  ChangeEvent event, final TabContentComposite content ) {
        // Collection events match collection and bucket tabs, view events match view and report
        // tabs, and history and index manager tabs match any event.
        if( event instanceof  CollectionInfo && ( content instanceof CollectionTab || content instanceof BucketTab        ) ) return true;
        if( event instanceof     ViewNode    && ( content instanceof     ViewTab     || content instanceof     ReportTab ) ) return true;
        if(        content instanceof GaltaTorTab ) {
            return true;
        }

        if( content instanceof IndexManagerTab )    return true;
        return false;
    }

    public void handleBucketUpdate( final CollectionEvent event ){
        if( mainShell.isDisposed() ) return;

        // The entry is updated, and an open index manager refreshes its indexes.
        CollectionInfo collectionInfo = event.getGroup().getCollection();

        collectionInfo.updateEntry( event );

        DatabaseMenuOwner panel = navigator2.getMenuOwner();

        Pair optionalView = findIndexManagerTab( event.getConnection(), event.getDatabaseName(), event.getCollectionName() );
        if( null != optionalView ) {
            ((IndexManagerTab) optionalView.getSecond()).refreshIndexes( null );
        }
        // Update navigator model node ...
        panel.getViewer().refresh( collectionInfo.getDatabaseNode(), /*updateLabels*/ true );
        panel.getViewer().update ( collectionInfo,             /*properties*/ null );

        // Update tree view ...
        if( ! collectionInfo.isTimeSeries() ) {
            // A collection that is neither time series nor a buckets collection needs nothing
            // more. A buckets collection refreshes its time-series collection, a time-series
            // collection refreshes its buckets collection, and each fires the index event.
            if ( ! collectionInfo.getName().startsWith( "system.buckets." ) ) {
                return;
            }
            else{
                panel.refreshCollection( collectionInfo.getDatabaseNode().findCollection( collectionInfo.getName().replace( "system.buckets.", "" ) ) );
                IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);

            }
        }
        else {
            panel.refreshCollection( collectionInfo.getDatabaseNode().findTimeSeriesNode( "system.buckets." + collectionInfo.getName() ) );
            IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    private boolean isSameView( final BaseTab item, final Connection conn, final String db ) {
        // Same connection key and database name.
        return          item.getConnection()    !=  null
                && conn.getKey().equals( item.getConnection().getKey() )
                &&      db.equals   ( item.getDatabaseName()      )                  ;
    }

    public Stream streamViews() {
        // The contents of all tab items of every live connection tab.
        return ConnectionTab.getAllInstances()
                            .stream()
                            .filter( context -> context != null && ! context.isDisposed() )
                            .flatMap( context2 -> Arrays.stream( context2.getTabItems() ) )
                            .map( t -> t.getContent() );
    }

    private Stream findViews( final Class type, final Connection conn, final String db ) {
        // Keeps contents of the given type that share the connection and database.
        return streamViews().filter( type::isInstance )
                            .map( type::cast )
                            .filter( (b) -> isSameView( (BaseTab) b, conn, db ) );
    }

    /** Reads a collection's counts and indexes from the server again and redraws its tree node. */
    public void updateCollection(Connection2 connection, String databaseName, String collectionName) {
        CollectionInfo collection = getConnectionApp().findCollectionInfo(connection, databaseName, collectionName);
        if (collection != null) {
            getTreeWrapper().refreshCollection(collection);
        }
    }

    public void createNamedNode( final Connection conn, final String db, final String functionName ) {

        // An empty name or a disposed shell does nothing. Open stored-function panels on that
        // database get the name, and the tree node is added unless one of that name already
        // exists.
        if( mainShell.isDisposed() || StringUtils.isEmpty( functionName ) ) return;
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).addFunction( functionName ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) return;
        FunctionGroupNode hleList = navigator.getFunctionsNode();
        if( hleList.getChildren().stream().anyMatch( (c) -> c.getName().equals( functionName ) ) ) return;
        new FunctionNode( functionName, hleList );
        position.getViewer().refresh( hleList );
     }

    public void upsertNode( final Connection conn, final String db, final String oldName, final String newName ) {

        // Panels rename the function; the tree node is renamed, or created when the old name is
        // not found.
        if( mainShell.isDisposed() || StringUtils.isEmpty( oldName ) || StringUtils.isEmpty( newName ) ) return;
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).renameFunction( oldName, newName ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        FunctionNode existent = (FunctionNode) navigator.getFunctionsNode().findChild( oldName );
        if( existent != null ) {
            existent.setName( newName );
            position.getViewer().refresh( existent );
        } else {
            new FunctionNode( newName, navigator.getFunctionsNode() );
            position.getViewer().refresh( navigator.getFunctionsNode() );
        }
    }

    public void removeColumns( final Connection conn, final String db, final List<String> oldFileNames )
    {
        // Names not found in the tree are ignored, and the group refreshes only when something was
        // removed.
        if( mainShell.isDisposed() || oldFileNames.isEmpty() ) return;
        findViews( StoredFunctionsPanel.class, conn, db ).forEach( (p) -> ((StoredFunctionsPanel) p).onFunctionsDeleted( oldFileNames ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        final FunctionGroupNode navigator2 = navigator.getFunctionsNode();
        final List<FunctionNode> existent = (List)
                oldFileNames.stream().map( navigator2::findChild ).filter( Objects::nonNull ).collect( Collectors.toList() );
        if( !existent.isEmpty() ){
            existent.forEach ( (o) -> o.remove() );
            position.getViewer().refresh( navigator2 );
        }
    }


    public void addValue( final Connection conn, final String db, final MongoUser fileValue )
    {
        // Open users tabs on the database get the user, and the tree node is added once.
        if( mainShell.isDisposed() || fileValue == null ) return;
        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).addUser( fileValue ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }
        ConnectionGroupNode hleList = navigator.getUsersNode();

        // A user whose name is already there is not added again.
        if( hleList.getChildren()
                   .stream()
                   .anyMatch( (c) -> c.getName().equals( fileValue.getName() ) ) ) return;
        new UserNode( fileValue, hleList );
        position.getViewer().refresh( hleList );
    }

    public void upsertValue( final Connection conn, final String db, final String oldName, final MongoUser value )
    {
        if( mainShell.isDisposed() || StringUtils.isEmpty( oldName ) || value == null ) return;
        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).updateUser( oldName, value ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        ConnectionGroupNode navigator2 = navigator.getUsersNode();
        // An existing user node is updated in place and its label refreshed; otherwise a node is
        // added.
        UserNode       existent = (UserNode) navigator2.findChild(oldName);
        if( existent != null ) {
            existent.getModel().setUser( value );
            existent.refreshLabel();
            position.getViewer().refresh( existent );
        } else {
            new UserNode( value, navigator2 );
            position.getViewer().refresh( navigator2 );
        }
    }

    public void removeValues( final Connection conn, final String db, final List<String> oldFileNames )
    {
        if( mainShell.isDisposed() || oldFileNames.isEmpty() ) return;

        findViews( UsersTab.class, conn, db ).forEach( (p) -> ((UsersTab) p).removeUsers( oldFileNames ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }

        final ConnectionGroupNode navigator2 = navigator.getUsersNode();
        final List<UserNode> existent = (List)
                oldFileNames.stream().map( navigator2::findChild ).filter( Objects::nonNull ).collect( Collectors.toList() );
        if( !existent.isEmpty() ){
            existent.forEach ( (o) -> o.remove() );
            position.getViewer().refresh( navigator2 );
        }
    }

    public void addRelation( final Connection conn, final String db, final MongoRole fileValue )
    {
        if( mainShell.isDisposed() || fileValue == null ) return;

        findViews( RolesTab.class, conn, db ).forEach( (p) -> ((RolesTab) p).addRole( fileValue ) );

        DatabaseMenuOwner position = navigator2.getMenuOwner();
        DatabaseNode navigator = position.findDatabaseNode( conn, db );
        if ( navigator == null ) {
            Logger.warn( "Could not find database node for " + db + "@" + conn.getDisplayName()  );
            return;
        }
        RoleGroupNode hleList = navigator.getRolesNode();
        // Same as for users: a role node is added once per name.
        if( hleList.getChildren().stream().anyMatch( (c) -> c.getName().equals( fileValue.getName() ) ) ) return;
        new RoleNode( fileValue, hleList );
        position.getViewer().refresh( hleList );
    }
    public void updateDocument(Connection2 handler, String database, MongoRole doc) {
        if (mainShell.isDisposed()) return;
        if (doc == null) {
            return;
        }
        findViews(RolesTab.class, handler, database)
            .forEach(t -> ((RolesTab) t).refreshRole(doc));
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            Logger.warn("Could not find database node for " + database + "@" + handler.getName());
            return;
        }
        RoleGroupNode groupNode = node.getRolesNode();
        // An existing role node is updated; otherwise a node is created.
        RoleNode roleNode = (RoleNode) groupNode.findRole(doc.getName());
        if (roleNode != null) {
            roleNode.update(doc);
            mm.getViewer().refresh(roleNode);
        } else {
            roleNode = new RoleNode(doc, groupNode);
            mm.getViewer().refresh(groupNode);
        }
    }

    public void removeDocuments(Connection2 handler, String database, List<String> roles) {
        if (mainShell.isDisposed()) return;
        if (roles.isEmpty()) return;
        findViews(RolesTab.class, handler, database)
            .forEach(t -> ((RolesTab) t).refreshRoles(roles));
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            Logger.warn("Could not find database node for " + database + "@" + handler.getName());
            return;
        }
        RoleGroupNode groupNode = node.getRolesNode();
        // Only the roles found in the tree are removed.
        List nodes = (List) roles
            .stream()
            .map(groupNode::findRole)
            .filter(d -> d != null)
            .collect(Collectors.toList());
        if (!nodes.isEmpty()) {
            nodes.forEach((Consumer<RoleNode>) ChangeEvent::remove);
            mm.getViewer().refresh(groupNode);
        }
    }

    private void refreshTabs() {
        // Refreshes every panel owner in every live connection tab.
        for (ConnectionTab cc : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isGone(cc)) {
                continue;
            }
            for (AppTabItem item : cc.getTabs()) {
                TabContentComposite content = item.getContent();
                if (content instanceof PanelOwner) {
                    ((PanelOwner) content).refresh();
                }
            }
        }
    }

    public void renameNode(ChangeEvent change, String newName) {
        if (mainShell.isDisposed()) return;
        DatabaseNode node = change.getDatabaseNode();
        if (node == null) {
            return;
        }
        String oldName = node.getName();
        ConnectionNode oldLocation = node.getConnectionNode();
        if (oldLocation == null) {
            return;
        }
        Connection2 oldSession = oldLocation.getConnection();
        if (oldSession == null || oldSession.getClient() == null) {
            return;
        }
        // Only collections are renamed on the server through this call, while every node is
        // renamed in the tree.
        if (change instanceof CollectionInfo) {
            oldSession.renameCollection(node.getName(), change.getName(), newName);
        }
        change.rename(newName);
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        mm.getViewer().refresh(change, true);
        mm.getViewer().update(change, null);
    }

    public void showCollectionError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Collection operation failed", e);
    }

    public void createCollection(DatabaseNode database, String collection, Boolean capped, List<FieldInfo> columns, String query) {
        if (mainShell.isDisposed()) return;
        CollectionInfo collInfo;
        // The tree model is updated only when the database supports collections.
        if (database.isCollectionSupported()) {
            boolean emptyColl = false;
            // The first column's enabled flag gives the collection's empty flag; no columns give
            // false.
            if (columns.size() > 0) {
                emptyColl = columns.get(0).isEnabled();
            }
            collInfo = new CollectionInfo(collection, capped, database.getCollectionsFolder(), emptyColl);
            // One field node is made per column, under the collection's parent.
            columns.forEach(c -> new FieldNode(c, collInfo.getParent()));
            Connection2 handler = database.getConnection();
            DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
            mm.getViewer().refresh(database, true);
            mm.getViewer().update(database, null);
            // The tree is refreshed and the new node revealed before the server call.
            mm.reveal(collInfo, true);
            if (handler != null) {
                handler.createCollection(database.getName(), collection, capped, columns);
            }
            // A capped collection selects its database afterwards.
            if (capped) {
                mm.selectNode(database);
            }
        } else {
            collInfo = null;
        }
        // With the collection tab licensed, the new collection opens there with the query;
        // otherwise an IntelliShell opens in collection-find mode, coloured like the node or its
        // database.
        if (LicenseChecker.isEnabled(LicenseFeature.COLLECTION_TAB)) {
            CollectionTab tab = openCollectionTab(database.getConnection(), database.getName(), collection, "createCollection");
            if (tab != null && query != null) {
                tab.setQuery(query);
            }
        } else {
            openShell(getDocumentTabs().getActiveHandle(), database.getConnection(), database.getName(), ShellMode.COLLECTION_FIND, collection, null, collInfo == null ? database::getColor : collInfo::getColor, t -> {
            }, e -> {
            }, null, null, query);
        }
    }

    public void addView(ConnectionTab aTab, Connection2 handler, String database, ViewSpec viewSpec, boolean createRecord) {
        if (mainShell.isDisposed()) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            return;
        }
        // The node is added only when views are supported, and the connection's model gets the
        // view too; the connection is refreshed in either case, and createRecord opens the view.
        if (node.supportsViews()) {
            ViewItem viewInfo = new ViewItem(new ViewInfo(viewSpec, null), node.getViewsFolder());
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            mm.reveal(viewInfo, true);
            if (handler != null) {
                handler.addView(node.getName(), viewSpec);
            }
        }
        mm.refreshConnection(handler, database);
        if (createRecord) {
            createViewRecord(aTab, handler, database, viewSpec);
        }
    }

    /**
     * Opens the view just created or changed in a tab of the given connection tab and shows its
     * first page, so the user sees what the definition gives.
     */
    private ViewTab createViewRecord(ConnectionTab tab, Connection2 connection, String database, ViewSpec viewSpec) {
        ViewTab viewTab = createViewTab(tab, database, new ViewDefinition(viewSpec.name, viewSpec.viewOn, viewSpec.pipeline), connection);
        // Shows the first page with the connection's page size.
        viewTab.executeQuery(connection.getSettings().getPageSize(), 0, false);
        return viewTab;
    }

    public void updateView(ConnectionTab aTab, Connection2 handler, String database, ViewSpec viewSpec, boolean createRecord) {
        if (mainShell.isDisposed()) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            return;
        }
        // The update replaces the view: the old node is removed, the view removed from the
        // connection and added again, and a new node created. A view that is not found changes
        // nothing.
        Consumer<Boolean> update = loaded -> {
            if (loaded) {
                node.forEachChild((Consumer<ChildNode>) child -> {
                    if (!WidgetUtils.isDisposed(mm.getViewer().getTree())) {
                        mm.getViewer().refresh(child, true);
                    }
                });
            }
            ViewItem info = node.findView(viewSpec.name);
            if (info == null) {
                return;
            }
            info.remove();
            handler.removeView(database, viewSpec.name);
            handler.addView(database, viewSpec);
            info = new ViewItem(new ViewInfo(viewSpec, null), node.getViewsFolder());
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            if (createRecord) {
                createViewRecord(aTab, handler, database, viewSpec);
            }
        };
        Consumer<Throwable> error = e -> {
            MessageDialogs.showError(getShell(), "Update Operation Failed", "Failed to retrieve the view");
        };
        // With views supported, the update runs at once; otherwise the views are loaded first and
        // the children refreshed, and a load error shows a message.
        if (node.supportsViews()) {
            update.accept(false);
        } else {
            handler.loadView(database, (Consumer<Throwable>) e -> {
                if (e != null) {
                    error.accept(e);
                } else {
                    update.accept(true);
                }
            });
        }
    }

    public void createGridFsBucket(DatabaseNode node, String bucket) {
        if (mainShell.isDisposed()) return;
        // A bucket fs is created on the server, and fs.chunks and fs.files collection nodes are
        // added together with a GridFS node, which is revealed.
        if (node.supportsGridFs()) {
            node.getConnection().createBucket(node.getName(), bucket);
            CollectionInfo ci = new CollectionInfo(bucket + ".chunks", node.getCollectionsFolder());
            CollectionInfo fi = new CollectionInfo(bucket + ".files", node.getCollectionsFolder());
            GridFsNode gfs = new GridFsNode(bucket, node.getBucketsFolder());
            DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            mm.reveal(gfs, true);
        }
        // The bucket's tab opens when that feature is licensed.
        if (LicenseChecker.isEnabled(LicenseFeature.GRIDFS_TAB)) {
            openGridFsTab(node.getConnection(), node.getName(), bucket);
        }
    }

    public void createDatabase(ConnectionNode location, String database) {
        if (mainShell.isDisposed()) return;
        // The database is registered on the connection before its node is made.
        if (location.getConnection() != null) {
            location.getConnection().registerDatabase(database);
        }
        DatabaseNode node = new DatabaseNode(database, location);
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        mm.getViewer().refresh(location, true);
        mm.getViewer().update(location, null);
    }

    public void showAddDatabaseError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Failed to add database", e);
    }

    public void dropDatabases(List<DatabaseNode> dbNodes) {
        if (mainShell.isDisposed()) return;
        Set<ConnectionNode> locNodes = new HashSet<>();
        // For each database, tabs on the same client and database name are closed: panel owners,
        // history tabs and index managers.
        for (DatabaseNode dbNode : dbNodes) {
            ConnectionNode location = dbNode.getConnectionNode();
            // A database without a connection node or client ends the method.
            if (location == null) return;
            Connection2 handler = location.getConnection();
            if (handler == null || handler.getClient() == null) {
                return;
            }
            Connection3 client = handler.getClient();
            // Close every tab that still shows the dropped database
            for (ConnectionTab cc : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
                if (isGone(cc)) {
                    continue;
                }
                for (AppTabItem item : cc.getTabs()) {
                    TabContentComposite tab = item.getContent();
                    if (tab instanceof PanelOwner) {
                        PanelOwner t = (PanelOwner) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                    if (tab instanceof GaltaTorTab) {
                        GaltaTorTab t = (GaltaTorTab) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                    if (tab instanceof IndexManagerTab) {
                        IndexManagerTab t = (IndexManagerTab) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                }
            }
            // The database is dropped on the server and removed from its connection node, and the
            // touched connection nodes are refreshed once at the end.
            if (location.getConnection() != null) {
                location.getConnection().dropDatabase(dbNode.getName());
            }
            location.removeChild(dbNode);
            locNodes.add(location);
        }
        TreeViewer feats = navigator2.getDatabaseMenuOwner().getViewer();
        for (ConnectionNode locNode : locNodes) {
            feats.refresh(locNode, true);
            feats.update(locNode, null);
        }
    }

    public void showDropDatabaseError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Failed to drop database", e);
    }

    public void openCollection(String collection) {
        openCollectionTab(activeContext.getActiveHandle(), collection);
    }

    void openCollectionTab(ClientHandle tabHandle, String collection) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        if (isGone(tab)) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        // With the tree focused or busy set, the tree opens the collection.
        if (mm.isFocused() || busy) {
            mm.openCollection(collection);
            return;
        }
        BaseTab content = (BaseTab) lookupContent(tab, BaseTab.class);
        // Without a usable active tab, the tree opens an SQL tab; otherwise an SQL tab opens on
        // the active namespace, and the argument goes to openSqlView's last parameter.
        if (content == null || isInvalidName(content.getDatabaseName()) || content.getConnection() == null) {
            mm.openSqlTab(tabHandle, collection);
        } else {
            openSqlView(tabHandle, content.getConnection(), content.getDatabaseName(), content.getCollectionName(), collection);
            return;
        }
    }

    public SqlTab openSqlView(ClientHandle tabHandle, Connection2 handle, String database, String collection, String collationColl) {
        if (isGone(tabHandle.getConnectionTab())) return null;
        // Without the SQL feature, a default view set to SQL is switched back to the collection
        // view, saved and explained; null is returned.
        if (!LicenseChecker.checkFeature(mainShell, LicenseFeature.SQL_QUERY)) {
            if (AppSettings.get().getDefaultView() == DefaultViewType.SQL) {
                AppSettings.get().setDefaultView(DefaultViewType.COLLECTION_VIEW);
                AppSettings.get().save();
                MessageDialogs.showInfo(getShell(), "Default View", "You currently have the SQL tab configured as your default collection view.\n\nUnfortunately, the SQL tab is not available in your current edition of " + LicenseChecker.getEditionName() + ".\n\nWe have activated the default collection view tab for you. You can change this setting at any time in the 'General' section of your preferences.");
            }
            return null;
        }
        UsageTracker.INSTANCE.logOpenedSqlTab(collationColl);
        return createSqlView(tabHandle, handle, database, collection);
    }

    private SqlTab createSqlView(ClientHandle tabHandle, Connection2 connection, String database, String collection) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        AppTabItem item = tab.createTabItem(tabHandle);
        SqlTab control = SqlTab.create(tabHandle, 0, connection, database, collection, this, item);
        tab.addTabItem(item);
        return control;
    }

    public void openEditor(String query) {
        openEditorTab(activeContext.getActiveHandle(), query);
    }

    public void openEditorTab(ClientHandle tabHandle, String query) {
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        // With the tree focused or busy set, the tree opens the IntelliShell.
        if (mm.isFocused() || busy) {
            mm.openIntelliShell(tabHandle, query);
            return;
        }
        // When tryOpenShell answers false, the tree opens it instead.
        if (tryOpenShell(tabHandle, t -> {
        }, e -> {
        }, query) == false) {
            mm.openIntelliShell(tabHandle, query);
        }
    }

    public boolean tryOpenShell(ClientHandle tabHandle, Consumer<AppTabItem> onShow, Consumer<Exception> onError, String query) {
        AppTabItem item = tabHandle.getTabItem();
        // A disposed item answers false.
        if (WidgetUtils.isDisposed(item)) {
            return false;
        }
        TabContentComposite content = item.getContent();
        if (content instanceof BaseTab) {
            BaseTab t = (BaseTab) content;
            // An invalid database name calls onError and answers false.
            if (isInvalidName(t.getDatabaseName())) {
                onError.accept(new IllegalArgumentException("Invalid database name: " + t.getDatabaseName()));
                return false;
            }
            // Opens on the tab's namespace in collection-find mode, coloured like the item.
            openShell(tabHandle, t.getConnection(), t.getDatabaseName(), ShellMode.COLLECTION_FIND, t.getCollectionName(), null, item::getTabColor, onShow, onError, null, null, query);
        } else {
            // Other content hands the request to the tree and still answers true.
            navigator2.getDatabaseMenuOwner().openIntelliShell(tabHandle, query);
        }
        return true;
    }

    public void openShell(ClientHandle tabHandle, Connection2 handler, String database, ShellMode mode, String active, Supplier<Object> contentSupplier, ResultTab contentTab, Consumer<AppTabItem> onShow, Consumer<Exception> onError, Composite embeddedParent, Consumer<IntelliShellTab> onShellTab, String source) {
        // Without a client, nothing opens and no handler is called.
        if (handler == null || handler.getClient() == null) {
            return;
        }
        Logger.debug("Opening IntelliShell on " + handler.getClient().getDisplayName() + "...");
        Connection3 client = handler.getClient();
        // Errors are shown over the embedded parent's shell, or over the tab's shell.
        Consumer<Exception> errorHandler = createShellErrorHandler(onError, null != embeddedParent ? embeddedParent.getShell() : tabHandle.getConnectionTab().getShell());
        ShellDriver mongoShellDriverConfig = client.getShellSource();
        // Only for the bundled legacy shell: KERBEROS or LDAP authentication shows the
        // unsupported-method dialog and reports an error through the handler.
        if (mongoShellDriverConfig != null && mongoShellDriverConfig.getShellInfo().isLegacyShell() && mongoShellDriverConfig.getLocation().equals(DriverLocationType.BUNDLED)) {
            switch (handler.getClient().getAuthMechanism()) {
                case KERBEROS:
                case LDAP:
                    new ShellErrorDialog(this, null != embeddedParent ? embeddedParent.getShell() : tabHandle.getShell(), "Unsupported Authentication Method", null, "KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\nYou can download the Enterprise 'mongo' shell from", 2, new String[]{IDialogConstants.OK_LABEL}, 0, "https://www.mongodb.com/download-center/enterprise").open();
                    errorHandler.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\nPlease configure " + LicenseChecker.getEditionName() + " to use the Enterprise 'mongo' shell."));
                    break;
            }
        }
        UsageTracker.INSTANCE.logOpenedIntelliShell(source);
        openShellTab(tabHandle, handler, database, mode, active, contentSupplier, contentTab, onShow, errorHandler, embeddedParent, onShellTab);
    }

    public Consumer<Exception> createShellErrorHandler(Consumer<Exception> onError, Shell shell) {
        // The caller's handler always runs first, and a cancelled shell ends there.
        return e -> {
            onError.accept(e);
            String title = "Unable to open shell";
            String message = null;
            try {
                if (e instanceof ShellCancelled) {
                    return;
                }
                // Rethrowing sorts the error by type. SSH failures get the SSH message; a cause
                // that is an IllegalArgumentException with message "X509" shows its message as
                // information and no error; anything else gets the generic message. All are
                // logged.
                throw e;
            } catch (SshException e2) {
                message = "Unable to open SSH session.\n\n" + e2.getMessage() + "\n\nPlease select review your connection settings.";
                Logger.error(e2);
            } catch (Exception e2) {
                if (e2.getCause() instanceof IllegalArgumentException && "X509".equals(e2.getCause().getMessage())) {
                    mainShell.getDisplay().syncExec(() -> MessageDialog.openInformation(shell, "IntelliShell", e2.getMessage()));
                    Logger.error(e2);
                    return;
                }
                message = "The shell executable cannot be run due to the following reason:\n\n" + e2.getMessage();
                Logger.error(e2);
            }
            MessageDialogs.showError(mainShell, title, message);
        };
    }

    public void openShellTab(ClientHandle tabHandle, Connection2 connection, String database, ShellMode mode, String active, Supplier<Object> contentSupplier, ResultTab contentTab, Consumer<AppTabItem> onShow, Consumer<Exception> onError, Composite parentComposite, Consumer<IntelliShellTab> onShellTab) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        // Runs as one batch of widget changes.
        WidgetUtils.runBatched(() -> {
            // Without a parent composite the shell gets its own tab item
            AppTabItem item = null == parentComposite ? tab.createTabItem(tabHandle) : null;
            IntelliShellTab control = IntelliShellTab.create(null != parentComposite ? parentComposite : tabHandle, item, connection, database, mode, active, contentSupplier, contentTab, null != parentComposite);
            // An own item is closable, follows "ScriptEditorRename" events, is added and reported
            // to onShow; its content loads asynchronously, and a load failure calls onError and
            // marks the item loading.
            if (null == parentComposite) {
                item.setShowClose(true);
                item.addListener("ScriptEditorRename", t -> control.rename(t.getText()));
                item.setControl(control);
                control.initialize();
                tab.addTabItem(item);
                onShow.accept(item);
                control.getEditor().runAsync(() -> control.getLoader().load(connection, database, active), (Consumer<Exception>) e -> {
                    onError.accept(e);
                    item.setLoading(true);
                });
            } else {
                // An embedded shell goes to onShellTab, loads asynchronously and is laid out.
                onShellTab.accept(control);
                control.getEditor().runAsync(() -> control.getLoader().load(connection, database, active), onError);
                control.layout(true, true);
            }
        });
    }

    public void loadScriptTab(ConnectionTab aTab, AppTabItem item, PagedQuery query) {
        IntelliShellTab tab = (IntelliShellTab) item.getContent();
        // The item is added before loading, so a load failure is only logged and the tab stays.
        aTab.addTabItem(item);
        try {
            // The query goes into the editor as the shell script the query code generator makes
            // of it.
            String text = new MongoShellGenerator().formatQuery(query);
            tab.getEditor().loadText(text, true);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
        }
    }

    public void loadScriptIntoTab(ConnectionTab aTab, AppTabItem item, ScriptUnit query, Runnable runAfterLoad) {
        IntelliShellTab tab = (IntelliShellTab) item.getContent();
        aTab.addTabItem(item);
        try {
            tab.getEditor().loadUnit(query, runAfterLoad);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
        }
    }

    public void loadScript(IntelliShellTab tab, ScriptUnit query, Runnable runAfterLoad) {
        try {
            tab.getEditor().loadUnit(query, runAfterLoad);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
        }
    }
  
  private AggregationTab openEditorFromWindow(AggregationTab editor) {
    String dbName = editor.getDatabase();
    String collection = editor.getCollection();
    ActiveConnection connection = editor.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = editor.getParent();
    // The editor's parent is used as the window when it is a ClientHandle; otherwise the active
    // client is used.
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    return openNewEditor(window, dbName, collection, connection, false);
  }
  
  private MapReduceTab openMapReduceFromWindow(MapReduceTab editor) {
    String dbName = editor.getDatabase();
    String collection = editor.getCollection();
    ActiveConnection connection = editor.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = editor.getParent();
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    // A new map-reduce tab on the same namespace, without texts.
    return openMapReduce(window, connection, dbName, collection, null, null, null);
  }
  
  private SqlTab openSqlFromWindow(SqlTab sqlTab) {
    String dbName = sqlTab.getDatabase();
    String collection = sqlTab.getCollection();
    Connection2 connection = sqlTab.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = sqlTab.getParent();
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    // A new SQL tab on the same namespace.
    return createSqlView(window, connection, dbName, collection);
  }
  
  private AggregationTab openNewEditor(ClientHandle window,
                                          String dbName,
                                          String collection,
                                          ActiveConnection connection,
                                          boolean forceNew) {
    if (!LicenseChecker.isFeatureEnabled(activeContext.getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
      return null;
    }
    // The item goes on the window's own host, is added and gets the focus.
    AppTabItem tab = window.getTabHost().createTabItem(window);
    AggregationTab editor = AggregationTab.open(
        window,
        SWT.NONE,
        false,
        connection,
        dbName,
        collection,
        true,
        tab,
        forceNew);
    window.getTabHost().addTabItem(tab);
    editor.setFocus();
    return editor;
  }
  
  public ComparisonJob createHandler() {
    return new ComparisonHandler(this);
  }
  
  private boolean openCompareSync(ActiveConnection connection,
                                  CollectionRef source,
                                  ClientHandle window) {
    boolean enabled = LicenseChecker.isFeatureEnabled(mainShell, LicenseFeature.COMPARE_AND_SYNC);
    if (!enabled) {
      return false;
    }
    
    UsageTracker.INSTANCE.logOpenedDataCompareAndSync();
    ConnectionTab tabHost = window.getTabHost();
    AppTabItem tab = tabHost.createTabItem(window, false);
    tab.setShowClose(true);
    tab.setText("Compare/Sync");
    ConnectionProfile profile = null;
    // The profile comes from the connection's session, or stays null without a connection.
    if (connection != null) {
      profile = connection.getSession();
    }
    tab.setControl(ComparisonPanel.create(window, tab, null, profile, createHandler(), source));
    tabHost.addTabItem(tab);
    return true;
  }
  
  public AnalysisTab openSchemaExplorer(StyledString title, AnalysisSource source) {
    UsageTracker.INSTANCE.logOpenedSchemaExplorer();
    ClientHandle window = activeContext.getActiveClient();
    AnalysisTab explorer = AnalysisTab.create(window, pendingTask, source);
    AppTabItem tab = activeContext.createTabItem(window);
    tab.setShowClose(true);
    tab.setStyledText(title);
    tab.setControl(explorer);
    activeContext.addTabItem(tab);
    return explorer;
  }
  
  public boolean revealConnectionNode(ConnectionNode connectionNode, boolean useDatabaseSelection) {
    DatabaseMenuOwner owner = navigator2.getDatabaseMenuOwner();
    Tree tree = owner.getViewer().getTree();
    // Answers false when the node has no tree item.
    TreeItem nodeItem = TreeUtils.findItem(tree.getItems(), connectionNode);
    if (nodeItem == null) {
      return false;
    }
    nodeItem.setExpanded(true);
    tree.showItem(nodeItem);
    tree.setSelection(nodeItem);
    // The tree's auto-select follows useDatabaseSelection.
    owner.setAutoSelect(useDatabaseSelection);
    return true;
  }
  
  public boolean closeConnectionTabs(ActiveConnection connection) {
    if (mainShell.isDisposed()) {
      return true;
    }
    if (connection == null) {
      return true;
    }
    try {
      List<AppTabItem> dirtyTabs = new ArrayList<>();
      List<AnalysisTab> refreshTabs = new ArrayList<>();
      for (AppTabItem item : listOpenTabs()) {
        BaseTab tabContent = (BaseTab)item.getContent();
        // Tabs are matched to the connection by identity.
        if (tabContent.getConnection() != connection) {
          continue;
        }
        // Dirty tabs need confirming, and clean analysis tabs are refreshed once the close is
        // confirmed.
        if (tabContent.isDirty()) {
          dirtyTabs.add(item);
        } else if (tabContent instanceof AnalysisTab) {
          refreshTabs.add((AnalysisTab)tabContent);
        }
      }
      // Declining answers false; any exception is logged and the close goes ahead with true.
      if (!HelpUtils.confirmClose(dirtyTabs)) {
        return false;
      } else {
        refreshTabs.forEach(AnalysisTab::refreshAfterEdit);
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return true;
  }
  
  public void releaseDetachedTabs(ActiveConnection connection) {
    // Pending ids are cleared, then each disabled tab that has no connection but this connection's
    // id is attached again.
    getInstance().getConnectionApp().clearPendingConnectionIds();
    for (AppTabItem item : listOpenTabs()) {
      if (!item.getContent().isContentDisabled()) {
        continue;
      }
      BaseTab tabContent = (BaseTab)item.getContent();
      if (tabContent.getConnection() == null && Objects.equals(tabContent.getConnectionId(), connection.getUuid())) {
        tabContent.attachToTab();
      }
    }
  }
  
  // Tab items of all open tab hosts whose content is a BaseTab.
  private List<AppTabItem> listOpenTabs() {
    return ConnectionTab.getAllTabs().stream()
        .filter(tabHost -> tabHost != null && !tabHost.isDisposed())
        .map(
            tabHost -> Arrays.stream(tabHost.getTabItems()).filter(item -> item.getContent() instanceof BaseTab))
        .reduce(Stream::concat)
        .orElse(Stream.empty())
        .collect(Collectors.toList());
  }
  
  public void connectToReplicaMember() {
    TreeItem[] selection = navigator2.getDatabaseMenuOwner().getSelectedTreeItems();
    // Exactly one selected item is needed, and it must be a replica member.
    if (selection == null || selection.length != 1) {
      return;
    }
    Object nodeItem = selection[0].getData();
    if (!(nodeItem instanceof ReplicaTreeItem)) {
      return;
    }
    ReplicaTreeItem replicaItem = (ReplicaTreeItem)nodeItem;
    
    ReplicaQuery replicaQuery = new ReplicaQuery(replicaItem.getName());
    ConnectionProfile replicaConnection = replicaItem.getConnection()
        .createReplicaConnection(replicaQuery);
    // The new profile copies the member's colour and the server's name and settings.
    replicaConnection.getAppearance().setColor(replicaItem.getColor());
    replicaConnection.setName(replicaItem.getConnection().getName());
    replicaConnection.getSettings().copyFrom(replicaItem.getConnection().getSettings());
    ConnectionDialog dialog = new ConnectionDialog(getShell());
    dialog.setHeader("Direct connection to Replica Member", replicaItem.getName().toString());
    // The read-only option is set when that feature is licensed and the profile is read-only.
    dialog.setOptions(ConnectOptions.create(LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK) && replicaConnection.isReadOnly()));
    appService.connectWithMode(replicaConnection, dialog, replicaItem.getName(), ConnectMode.CONNECT);
  }
  
  private void showStartupDialog() {
    StartupDialog dialog = new StartupDialog(mainShell, messageSink);
    dialog.open();
  }
  
  private void scheduleNotifications() {
    // Any earlier timer is cancelled first.
    if (notificationTimer != null) {
      notificationTimer.cancel();
    }
    if (messageSink != null) {
      notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
      // The first run is after 1 second and then every 24 hours (86 400 000 ms); as a daemon timer
      // it does not keep the JVM alive.
      notificationTimer.scheduleAtFixedRate(new AppWindowIdleTask(this),
                                            Duration.of(1L, ChronoUnit.SECONDS).toMillis(),
                                            Duration.of(1L, ChronoUnit.DAYS)
                                                .toMillis());
    }
  }
  
  public void updateNotificationArea() {
    // The notification timer and the licence listeners call this from their own threads; the
    // area is a widget, so it is rendered on the UI thread (at once when already there).
    WidgetUtils.runOnUiThread(() -> {
      try {
        // Any failure is logged, so it does not escape the UI runnable.
        NotificationArea notification = new NotificationArea(
            LicenseChecker.getLicenseEdition(),
            LicenseChecker.getLicenseDetails(),
            LicenseState.getInstance().getStatus());
        notification.render(messageSink);
      } catch (Throwable e) {
        Logger.error(e, "Failed to update the notification area.");
      }
    });
  }
  
  public void runExport(dbtool.utils.export.ExportRequest request, boolean on) {
    appService.getImportExportService().runExport(
        request,
        createProgressMonitor(),
        on);
    // The tree is refreshed as soon as the service call returns.
    refreshTree();
  }
  
  public void runDataMasking(DataMaskingContext ctx, List results, boolean on) {
    appService.getDataMaskingController().runDataMasking(ctx, results, on);
    refreshTree();
  }
  
  public void applyMaskingOptions(MaskingOptions masking, boolean on) {
    appService.getDataMaskingController().applyOptions(masking, on);
  }
  
  public void runExportJob(ExportJob pipeline, boolean on) {
    // The completion callback reconnects to the target connection of the first import unit, so the
    // job is expected to have at least one. It runs through DisplayUtils.runSafely.
    Runnable onComplete = () -> DisplayUtils.runSafely(() -> appService.connectByIdAsync(
        ((ImportUnit) pipeline.getImportUnits().get(0)).getTarget().getConnectionId()));
    appService.getImportExportService().runImport(pipeline, createProgressMonitor(), onComplete, on);
    refreshTree();
  }
  
  public void runSqlExport(SqlExportRequest request, boolean on) {
    appService.getSqlExporter().exportSql(request, on);
    refreshTree();
  }
  
  public void runSqlImport(SqlToMongoRequest request, boolean on) throws Exception {
    appService.getSqlExporter().importSql(request.getUnits(), request, on);
    refreshTree();
  }
  
  public void runScriptJob(ScriptJob job, boolean on) {
    appService.getScriptRunner().run(job, on);
    refreshTree();
  }
  
  private TransferMonitor createProgressMonitor() {
    return new DefaultTransferMonitor();
  }
  
  public void closeAllEditors() {
    activeContext.closeAllTabs();
  }
  
  public void refreshEditors() {
    activeContext.refreshAll();
  }
  
  public void reloadTabs(boolean closeEditors) {
    // Reloads every tab, and closes all editors when asked to.
    activeContext.reloadAll();
    if (closeEditors) {
      closeAllEditors();
    }
  }
  
  public void fireRefreshListeners() {
    // Editors close before the listeners run, in the order they were added.
    closeAllEditors();
    refreshListeners.forEach(Runnable::run);
  }
  
  public void addRefreshListener(Runnable listener) {
    refreshListeners.add(listener);
  }
  
  public void removeRefreshListener(Runnable listener) {
    refreshListeners.remove(listener);
  }
  
  public void selectConnection(UUID connectionId) {
    // A disabled navigator or a null id does nothing.
    boolean visible = AppSettings.getInstance().isNavigatorEnabled();
    if (!visible) {
      return;
    }
    if (connectionId == null) {
      return;
    }
    ConnectionNode connectionNode = findNodeByUuid(connectionId);
    if (connectionNode == null) {
      return;
    }
    getNavigator().getDatabaseMenuOwner().select(connectionNode, true);
  }
  
  public void selectConnectionFor(ActiveConnection connection) {
    UUID connectionId = connection == null ? null : connection.getUuid();
    selectConnection(connectionId);
  }
  
  private ConnectionNode findNodeByUuid(UUID connectionId) {
    // Scans the controller's connections; entries that are not connection nodes, and nodes without
    // a connection, never match.
    for (Object item : appService.getConnections()) {
      if (!(item instanceof ConnectionNode)) {
        continue;
      }
      ConnectionNode connectionNode = (ConnectionNode)item;
      UUID uuid = connectionNode.getConnection() == null ? null : connectionNode.getConnection().getUuid();
      if (connectionId.equals(uuid)) {
        return connectionNode;
      }
    }
    return null;
  }
  
  public void selectChildNode(UUID connectionId, String dbName) {
    boolean visible = AppSettings.getInstance().isNavigatorEnabled();
    if (!visible) {
      return;
    }
    if (connectionId == null) {
      return;
    }
    ConnectionNode connectionNode = findNodeByUuid(connectionId);
    if (connectionNode == null) {
      return;
    }
    DatabaseNode databaseNode = connectionNode.findDatabase(dbName);
    if (databaseNode == null) {
      return;
    }
    getNavigator().getDatabaseMenuOwner().select(databaseNode, true);
  }
  
  public void selectChildNodeFor(ActiveConnection connection, String dbName) {
    UUID connectionId = connection == null ? null : connection.getUuid();
    selectChildNode(connectionId, dbName);
  }
  
  public void selectNestedNode(Connection2 connection, String dbName, String seqName) {
    UUID connectionId = connection == null ? null : connection.getUuid();
    selectNode(connectionId, dbName, seqName);
  }
  
  public void selectNode(UUID connectionId, String dbName, String seqName) {
    // The deepest level named is selected: (id, "db", null) selects the database, and (id, null,
    // "x") only the connection.
    if (connectionId != null && dbName != null && seqName != null) {
      selectDeepNode(connectionId, dbName, seqName);
    } else if (connectionId != null && dbName != null) {
      selectChildNode(connectionId, dbName);
    } else {
      selectConnection(connectionId);
    }
  }
  
  public void selectNodeFor(ActiveConnection connection, String dbName, String seqName) {
    UUID connectionId = connection == null ? null : connection.getUuid();
    // Unlike selectNode, this goes straight to the deep selection, which needs all three values.
    selectDeepNode(connectionId, dbName, seqName);
  }
  
  public void selectDeepNode(UUID connectionId, String dbName, String seqName) {
    boolean visible = AppSettings.getInstance().isNavigatorEnabled();
    if (!visible) {
      return;
    }
    if (connectionId == null || dbName == null || seqName == null) {
      return;
    }
    ConnectionNode connectionNode = findNodeByUuid(connectionId);
    if (connectionNode == null) {
      return;
    }
    DatabaseNode databaseNode = connectionNode.findDatabase(dbName);
    if (databaseNode == null) {
      return;
    }
    // Falls back to findFallbackChild; with neither child found, the database is selected with the
    // flag false.
    ChangeEvent child = databaseNode.findChild(seqName);
    if (child == null) {
      child = databaseNode.findFallbackChild(seqName);
    }
    if (child == null) {
      getNavigator().getDatabaseMenuOwner().select(databaseNode, false);
    } else {
      getNavigator().getDatabaseMenuOwner().select(child, true);
    }
  }
  
  public void selectLeafNode(ActiveConnection connection,
                             String dbName,
                             String collName) {
    boolean visible = AppSettings.getInstance().isNavigatorEnabled();
    if (!visible) {
      return;
    }
    if (connection == null || dbName == null || collName == null) {
      return;
    }
    UUID connectionId = connection == null ? null : connection.getUuid();
    if (connectionId == null) {
      return;
    }
    ConnectionNode connectionNode = findNodeByUuid(connectionId);
    if (connectionNode == null) {
      return;
    }
    // A missing database selects the connection and a missing collection the database; otherwise
    // the collection's node value, or its name when it has none, is selected.
    DatabaseNode databaseNode = connectionNode.findDatabase(dbName);
    if (databaseNode == null) {
      getNavigator().getDatabaseMenuOwner().select(connectionNode, false);
      return;
    }
    CollectionInfo collectionInfo = databaseNode.getCollection(collName);
    if (collectionInfo == null) {
      getNavigator().getDatabaseMenuOwner().select(databaseNode, false);
      return;
    }
    String nodeValue = collectionInfo.getNodeValue();
    getNavigator().getDatabaseMenuOwner().select(
        nodeValue == null ? collName : nodeValue,
        true);
  }
  
  public void clearSelection() {
    getNavigator().getDatabaseMenuOwner().select(null, false);
  }
  
  private void unusedHook() {
  }
  
  public void showSummerSurveyPromotion() {
    // Only before a fixed cutoff: the message is published, or its key dismissed when there is no
    // message.
    if (LocalDate.now().isBefore(LocalDate.of(2025, Month.SEPTEMBER, 15))) {
      Message message = LicenseMessages.summerSurveyPromotion();
      if (message != null) {
        messageSink.publish(message);
      } else {
        messageSink.dismiss(MessageKey.SUMMER_SURVEY_PROMOTION_2025);
      }
    }
  }
  
  private void showOracleChangeNotice() {
    // A notice already dismissed is not shown. When no saved SQL connection's driver matches the
    // driver check, the notice is marked dismissed with the license timestamp and saved; otherwise
    // it is published.
    if (AppSettings.getInstance().getDismissedNotices().containsKey(MessageKey.ORACLE_CHANGE)) {
      return;
    }
    
    var connections = SqlConnectionManager.getInstance().getConnections();
    Message message = LicenseMessages.oracleChangeNotice();
    if (connections.stream().noneMatch(connection -> connection.getDriver().isOracle())) {
      AppSettings.getInstance().getDismissedNotices().put(MessageKey.ORACLE_CHANGE, LicenseChecker.getLicenseInfo().getTimestamp());
      AppSettings.getInstance().save();
    } else {
      messageSink.publish(message);
    }
  }
  
  private void showTeamSharingVerification() {
    // Published only when not dismissed, an active license exists and its status is not verified.
    if (!AppSettings.getInstance().getDismissedNotices().containsKey(MessageKey.TEAM_SHARING_EMAIL_VERIFICATION)) {
      LicenseRecord activeLicense = LicenseStore.getInstance().getActiveLicense();
      if (activeLicense == null) {
        return;
      }
      if (activeLicense.getVerificationStatus() == VerificationStatus.VERIFIED) {
        return;
      }
      
      Message message = LicenseMessages.teamSharingVerification();
      messageSink.publish(message);
    }
  }
  
  public void reloadWorkspace() {
    // Order: notification area, then refresh listeners (after closing editors), menu rebuilds,
    // tree, history, ready state, sharing panel, an event dispatcher restart off the UI thread,
    // team sharing prompts and finally the credential manager.
    updateNotificationArea();
    unusedHook();
    fireRefreshListeners();
    getEditors().forEach(MainMenuBuilder::rebuildIfEditionChanged);
    getTreeWrapper().getViewer().refresh();
    GaltaTorUtil.refresh();
    navigator2.setReadyState(true);
    setSharingPanelEnabled(FeatureFlag.TEAM_SHARING.isEnabled());
    CompletableFuture.runAsync(() -> EventDispatcher.INSTANCE.restart(0L));
    if (FeatureFlag.TEAM_SHARING.isEnabled()) {
      SharingManager.INSTANCE.resetInvites();
      showTeamSharingVerification();
    }
    appService.initCredentialManager();
  }
  
  public void setSharingPanelEnabled(boolean visible) {
    // Only the first query manager tab is changed.
    Pair queryManagerTab = getInstance().findFirstContent(QueryManagerTab.class);
    if (queryManagerTab != null) {
      ((QueryManagerTab) queryManagerTab.getSecond()).setActive(visible);
    }
  }
  
  public NavigatorHost getNavigator() {
    return navigator2;
  }
  
  public void setReady(boolean ready) {
    this.ready = ready;
  }
  
  public RestoreJob createLayoutState() {
    // The keys written here are the ones the restore constructor reads; the collapsed flag also
    // goes to the start-up preferences that syncAccount compares against.
    RestoreJob result = new RestoreJob(this);
    SettingsMap settings = result.getSettings();
    settings.put("window.openConnectionsTree.weights",
                 Arrays.stream(mainSash.getWeights()).boxed().collect(Collectors.toList()));
    settings.put("window.openConnectionsTree.expandedWeights",
                 Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
    settings.put("window.openConnectionsTree.treeViewWeights", navigator2.getSashWeights());
    settings.put("window.openConnectionsTree.collapsed", navigator2.isCollapsed());
    StartupPreferences.setTreeCollapsed(navigator2.isCollapsed());
    settings.put("window.taskBar.minimized", navigator2.isOperationsHidden());
    settings.put("window.taskBar.poppedOut", navigator2.isTaskBarPoppedOut());
    return result;
  }
  
  @Override
  public boolean isSavedOnExit() {
    return true;
  }
  
  @Override
  public String getWindowId() {
    // The same value as WINDOW_ID.
    return "AppWindow";
  }
  
  @Override
  public BaseTabDescriptor saveState() {
    return createLayoutState();
  }


  /**
   * Whether the window has finished building and may take clicks from the sidebar; set through
   * setReady.
   */
  public boolean isFullyLoaded() {
    return ready;
  }

  public void setShell(Shell shell) {
    // Replaces the static shell that every method uses.
    mainShell = shell;
  }

  /** Settings the online services (update check, messages) are set up with. */
  public AppSettings getOnlineSettings() {
    return AppSettings.getInstance();
  }

  public void focusConnectionTree() {
    getTreeWrapper().getTree().setFocus();
  }

  /** A task in the task area that a connect or reconnect reports its progress to. */
  public ProgressTask getProgressTask() {
    // A new task is made on every call.
    return getDataContext().createBuilder().withTitle("Connecting").build();
  }

  /**
   * Selects the node of a newly opened connection and runs its default action, which opens the
   * tab the preferences name for a connection.
   */
  public void openDefaultTab(Connection2 connection) {
    if (mainShell.isDisposed()) return;
    DatabaseMenuOwner tree = getTreeWrapper();
    ConnectionNode node = tree.findConnectionNode(connection);
    if (node != null) {
      tree.select(node, true);
      tree.activateSelected();
    }
  }

  /**
   * Shows a collection just created on the server under its database, with its indexes, and
   * selects it. A time-series collection gets its own node kind from the database refresh that
   * the controller runs right after.
   */
  public void addCollectionNode(DatabaseNode database, String collectionName, boolean timeSeries, List indexInfos, String notes) {
    if (mainShell.isDisposed()) return;
    CollectionInfo collection = new CollectionInfo(collectionName, database.getCollectionsFolder());
    // One index node is made per info, under the new collection's indexes node.
    for (Object info : indexInfos) {
      new t3.utils.tree.IndexNode((t3.utils.tree.IndexInfo) info, collection.getIndexesNode());
    }
    if (notes != null) {
      collection.setNote(notes);
    }
    DatabaseMenuOwner tree = getTreeWrapper();
    tree.getViewer().refresh(database, true);
    tree.reveal(collection, true);
  }

  /** Opens Current Operations for the server of the node selected in the connection tree. */
  void openCurrentOpsForSelection() {
    Object[] selection = getTreeWrapper().getSelectionData();
    // Only a node inside a connection counts; other selections are ignored.
    if (selection == null || selection.length == 0 || !(selection[0] instanceof t3.utils.tree.ConnectionNode2)) {
      return;
    }
    Connection2 connection = ((t3.utils.tree.ConnectionNode2) selection[0]).getConnection();
    if (connection != null) {
      // Opens on the active context with no operation id or host.
      openCurrentOps(activeContext, connection.getClient(), null, null);
    }
  }

  /** Lays the main window out again, after the global toolbar was shown, hidden or resized. */
  public void refreshLayout() {
    if (!mainShell.isDisposed()) {
      mainShell.layout(true, true);
    }
  }
}
