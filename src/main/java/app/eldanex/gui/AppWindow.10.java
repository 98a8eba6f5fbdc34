package app.eldanex.gui;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import app.galtator.ui.GaltaTorUtil;
import app.compare.sync.ui.ComparisonJob;
import app.compare.sync.ui.ComparisonPanel;
import t3.common.c.NotificationArea;
import t3.common.c.a.LicenseRecord;
import t3.common.c.a.LicenseState;
import t3.common.c.a.LicenseStore;
import t3.common.c.a.VerificationStatus;
import t3.eldanex.gui.a.QueryManagerTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.j.MapReduceEditor;
import t3.eldanex.gui.messages.LicenseMessages;
import t3.eldanex.gui.messages.Message;
import t3.eldanex.gui.messages.MessageKey;
import t3.eldanex.gui.messages.MessageSink;
import t3.eldanex.gui.q.MaskingOptions;
import t3.eldanex.gui.r.a.AggregationEditor;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.sqltab.SqlTab;
import eldanex.mongodb.app.ConnectionController;
import t3.i.AnalysisSource;
import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import t3.k.sharing.ClientService;
import app.ui.providers.SharingManager;
import t3.utils.FeatureFlag;
import t3.utils.HelpUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.SettingsMap;
import t3.utils.TreeUtils;
import t3.utils.properties.AppSettings;
import t3.utils.lineage.SqlToMongoRequest;
import t3.utils.an.BaseTabDescriptor;
import t3.utils.an.TabLayoutData;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.SashLayout;
import t3.utils.swt.StartupDialog;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.at.UsageTracker;
import app.utils.connman.ActiveConnection;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectOptions;
import app.utils.connman.ConnectionDialog;
import app.utils.connman.ConnectionProfile;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.a.ReplicaQuery;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.ExportRequest;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.j.ChangeEvent;
import t3.utils.j.CollectionInfo;
import t3.utils.j.CompareSource;
import t3.utils.j.ConnectionNode;
import t3.utils.j.DatabaseNode;
import t3.utils.j.NodeValue;
import t3.utils.j.ReplicaTreeItem;
import t3.utils.sqlexport.SqlExportRequest;
import t3.utils.transfer.DefaultTransferMonitor;
import t3.utils.transfer.TransferMonitor;

// Main application window.
public final class AppWindow implements TabLayoutData {
  
  static Shell mainShell;
  private final Set<Runnable> refreshListeners = new LinkedHashSet<>();
  private ConnectionController appService;
  private AnalysisController pendingTask;
  private MessageSink messageSink;
  private SessionContext activeContext;
  private Timer notificationTimer;
  private SashLayout mainSash;
  NavigatorHost navigatorHost;
  private boolean ready;
  private int[] expandedWeights;
  
  private AggregationEditor openEditorFromWindow(AggregationEditor editor) {
    String dbName = editor.getDatabase();
    String collection = editor.getCollection();
    ActiveConnection connection = editor.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = editor.getParent();
    // An editor hosted directly in a client window opens its new editor in that same window.
    // Otherwise the active client is used.
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    return openNewEditor(window, dbName, collection, connection, false);
  }
  
  private MapReduceEditor openMapReduceFromWindow(MapReduceEditor editor) {
    String dbName = editor.getDatabase();
    String collection = editor.getCollection();
    ActiveConnection connection = editor.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = editor.getParent();
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    return openMapReduce(window, connection, dbName, collection, null, null, null);
  }
  
  private SqlTab openSqlFromWindow(SqlTab sqlTab) {
    String dbName = sqlTab.getDatabase();
    String collection = sqlTab.getCollection();
    ActiveConnection connection = sqlTab.getConnection();
    ClientHandle window = activeContext.getActiveClient();
    Composite parent = sqlTab.getParent();
    if (parent instanceof ClientHandle) {
      window = (ClientHandle)parent;
    }
    return createSqlView(window, connection, dbName, collection);
  }
  
  private AggregationEditor openNewEditor(ClientHandle window,
                                          String dbName,
                                          String collection,
                                          ActiveConnection connection,
                                          boolean forceNew) {
    // Returns null when the aggregation editor is not licensed, so callers must handle a null
    // editor.
    if (!LicenseChecker.isFeatureEnabled(activeContext.getShell(), LicenseFeature.AGGREGATION_EDITOR)) {
      return null;
    }
    // The tab item is created first and handed to the editor. It is added to the host only after
    // the editor exists, then the editor takes focus.
    AppTabItem tab = window.getTabHost().createTabItem(window);
    AggregationEditor editor = AggregationEditor.create(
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
                                  CompareSource source,
                                  ClientHandle window) {
    // Returns false without opening anything when compare/sync is not licensed. Usage is logged
    // only for licensed opens.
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
    // A null connection opens the panel with no preselected profile.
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
    DatabaseMenuOwner owner = navigatorHost.getDatabaseMenuOwner();
    Tree tree = owner.getTreeViewer().getTree();
    // Returns false when the connection is not in the navigator tree. Otherwise the item is
    // expanded, scrolled into view and selected.
    TreeItem nodeItem = TreeUtils.findItem(tree.getItems(), connectionNode);
    if (nodeItem == null) {
      return false;
    }
    nodeItem.setExpanded(true);
    tree.showItem(nodeItem);
    tree.setSelection(nodeItem);
    owner.setAutoSelect(useDatabaseSelection);
    return true;
  }
  
  public boolean closeConnectionTabs(ActiveConnection connection) {
    // A disposed shell has no tabs left to check, so closing is always allowed.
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
        // Compares by identity, so only tabs bound to this exact connection object are affected. A
        // different object describing the same server does not match.
        if (tabContent.getConnection() != connection) {
          continue;
        }
        if (tabContent.isDirty()) {
          dirtyTabs.add(item);
        } else if (tabContent instanceof AnalysisTab) {
          refreshTabs.add((AnalysisTab)tabContent);
        }
      }
      // If the user declines to close the dirty tabs, this returns false and nothing else happens.
      // Analysis tabs are refreshed only after the close is confirmed.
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
    // Pending connection ids are cleared before the scan. Only disabled tabs are considered, and a
    // tab is reattached only if it has no live connection and its stored id equals this
    // connection's UUID.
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
    // Flattens the tab items of every tab host into one list. Null or disposed hosts are skipped,
    // and only items whose content is a BaseTab are kept, so callers can cast getContent() without
    // checking. With no hosts, the reduce has nothing to combine and the result is an empty list.
    return ConnectionTab.getAllTabs().stream()
        .filter(tabHost -> tabHost != null && !tabHost.isDisposed())
        .map(
            tabHost -> Arrays.stream(tabHost.getTabItems()).filter(item -> item.getContent() instanceof BaseTab))
        .reduce(Stream::concat)
        .orElse(Stream.empty())
        .collect(Collectors.toList());
  }
  
  public void connectToReplicaMember() {
    TreeItem[] selection = navigatorHost.getDatabaseMenuOwner().getSelectedItems();
    // Acts only on exactly one selected item that is a replica member. Any other selection is
    // ignored.
    if (selection == null || selection.length != 1) {
      return;
    }
    Object nodeItem = selection[0].getData();
    if (!(nodeItem instanceof ReplicaTreeItem)) {
      return;
    }
    ReplicaTreeItem replicaItem = (ReplicaTreeItem)nodeItem;
    
    ReplicaQuery replicaQuery = new ReplicaQuery(replicaItem.getMemberId());
    ConnectionProfile replicaConnection = replicaItem.getSession()
        .createReplicaConnection(replicaQuery);
    // The direct member connection takes the colour, name and settings of the replica set session
    // it came from.
    replicaConnection.getAppearance().setColor(replicaItem.getColor());
    replicaConnection.setName(replicaItem.getSession().getName());
    replicaConnection.getSettings().copyFrom(replicaItem.getSession().getSettings());
    ConnectionDialog dialog = new ConnectionDialog(getShell());
    dialog.setHeader("Direct connection to Replica Member", replicaItem.getMemberId().toString());
    // Read-only lock is requested only when the license has the feature and the connection itself
    // is read-only.
    dialog.setOptions(ConnectOptions.create(LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK) && replicaConnection.isReadOnly()));
    appService.connectWithMode(replicaConnection, dialog, replicaItem.getMemberId(), ConnectMode.CONNECT);
  }
  
  private void showStartupDialog() {
    StartupDialog dialog = new StartupDialog(mainShell, messageSink);
    dialog.open();
  }
  
  private void scheduleNotifications() {
    // Cancels any earlier timer so repeated calls leave a single notification schedule running.
    if (notificationTimer != null) {
      notificationTimer.cancel();
    }
    if (messageSink != null) {
      // A daemon timer does not keep the JVM alive on exit. The first run is after 1 s (1000 ms),
      // then it repeats every 24 h (86,400,000 ms). Without a message sink, no timer is created.
      notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
      notificationTimer.scheduleAtFixedRate(new AppWindowIdleTask(this),
                                            Duration.of(1L, ChronoUnit.SECONDS).toMillis(),
                                            Duration.of(1L, ChronoUnit.DAYS)
                                                .toMillis());
    }
  }
  
  public void updateNotificationArea() {
    // Catches Throwable so a failure while reading license data or rendering never escapes to the
    // caller. It is only logged.
    try {
      NotificationArea notification = new NotificationArea(
          LicenseChecker.getLicenseEdition(),
          LicenseChecker.getLicenseDetails(),
          LicenseState.getInstance().getStatus());
      notification.render(messageSink);
    } catch (Throwable e) {
      Logger.error(e, "Failed to update the notification area.");
    }
  }
  
  public void runExport(ExportRequest request, boolean on) {
    appService.getDialogHelper().exportData(
        request,
        createProgressMonitor(),
        on);
    navigatorHost.refreshAfterChange();
  }
  
  public void runDataMasking(DataMaskingContext ctx, List results, boolean on) {
    appService.getMessageDialogs().runDataMasking(ctx, results, on);
    navigatorHost.refreshAfterChange();
  }
  
  public void applyMaskingOptions(MaskingOptions masking, boolean on) {
    appService.getDataMaskingController().applyOptions(masking, on);
  }
  
  public void runExportJob(ExportJob pipeline, boolean on) {
    // The completion callback reconnects to the target location of the first import unit, so the
    // job is expected to have at least one. It runs through DisplayUtils.runSafely.
    Runnable onComplete = () -> DisplayUtils.runSafely(() -> appService.connectByName(
        ((ImportUnit) pipeline.getImportUnits().get(0)).getTarget().getLocation()));
    appService.getDialogHelper().exportJob(pipeline, createProgressMonitor(), onComplete, on);
    navigatorHost.refreshAfterChange();
  }
  
  public void runSqlExport(SqlExportRequest request, boolean on) {
    appService.getSqlExporter().exportSql(request, on);
    navigatorHost.refreshAfterChange();
  }
  
  public void runSqlImport(SqlToMongoRequest request, boolean on) throws Exception {
    appService.getSqlExporter().importSql(request.getQuery(), request, on);
    navigatorHost.refreshAfterChange();
  }
  
  public void runScriptJob(ScriptJob job, boolean on) {
    appService.getIndexDialogs().runScriptJob(job, on);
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
    activeContext.reloadAll();
    if (closeEditors) {
      closeAllEditors();
    }
  }
  
  public void fireRefreshListeners() {
    // Editors are closed before the listeners run. The LinkedHashSet runs listeners in the order
    // they were added and ignores a listener added twice.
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
    // All selection methods do nothing while the navigator is disabled.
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
    // A null connection becomes a null id, which selectConnection ignores.
    UUID connectionId = connection == null ? null : connection.getUuid();
    selectConnection(connectionId);
  }
  
  private ConnectionNode findNodeByUuid(UUID connectionId) {
    for (Object item : appService.getConnections()) {
      if (!(item instanceof ConnectionNode)) {
        continue;
      }
      ConnectionNode connectionNode = (ConnectionNode)item;
      // Nodes without a connection yield a null UUID and never match, since the id passed in is
      // known to be non-null.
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
  
  public void selectNestedNode(ActiveConnection connection, String dbName, String seqName) {
    UUID connectionId = connection == null ? null : connection.getUuid();
    selectNode(connectionId, dbName, seqName);
  }
  
  /**
   * Dispatches on how many parts are given. All three select a nested node, connection plus
   * database select the database, and anything else selects only the connection (a no-op for a
   * null id).
   */
  public void selectNode(UUID connectionId, String dbName, String seqName) {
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
    // An exact child match wins. The fallback lookup is tried only when it fails.
    ChangeEvent child = databaseNode.findChild(seqName);
    if (child == null) {
      child = databaseNode.findFallbackChild(seqName);
    }
    // With no matching child, the database node is selected instead, passing false rather than
    // true.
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
    DatabaseNode databaseNode = connectionNode.findDatabase(dbName);
    if (databaseNode == null) {
      getNavigator().getDatabaseMenuOwner().select(connectionNode, false);
      return;
    }
    // A missing database falls back to selecting the connection, and a missing collection falls
    // back to the database. The caller always ends on the deepest node that exists.
    CollectionInfo collectionInfo = databaseNode.findChild(collName);
    if (collectionInfo == null) {
      getNavigator().getDatabaseMenuOwner().select(databaseNode, false);
      return;
    }
    // When the collection has no node value, the plain name is passed as the selection target.
    NodeValue nodeValue = collectionInfo.getNodeValue();
    getNavigator().getDatabaseMenuOwner().select(
        nodeValue == null ? collName : nodeValue,
        true);
  }
  
  public void clearSelection() {
    getNavigator().getDatabaseMenuOwner().select(null, false);
  }
  
  private void unusedHook() {
  }
  
  /**
   * Acts only before a fixed cutoff date. Before it, a null message dismisses the promotion rather
   * than publishing nothing, and after it, this method does nothing at all.
   */
  public void showSummerSurveyPromotion() {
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
    // Once this notice key is stored among the dismissed notices, the check is skipped for good.
    if (AppSettings.getInstance().getDismissedNotices().containsKey(MessageKey.ORACLE_CHANGE)) {
      return;
    }
    
    var connections = SqlConnectionManager.getInstance().getConnections();
    Message message = LicenseMessages.oracleChangeNotice();
    // With no Oracle driver among the SQL connections, the notice is marked dismissed with the
    // license timestamp and the settings are saved, so it is never shown. Otherwise it is
    // published and left undismissed.
    if (connections.stream().noneMatch(connection -> connection.getDriver().isOracle())) {
      AppSettings.getInstance().getDismissedNotices().put(MessageKey.ORACLE_CHANGE, LicenseChecker.getLicenseInfo().getTimestamp());
      AppSettings.getInstance().save();
    } else {
      messageSink.publish(message);
    }
  }
  
  private void showTeamSharingVerification() {
    // The verification message is published only when there is an active license that is not yet
    // verified and the notice has not been dismissed.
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
    // The notification area and the refresh listeners run before the menus and tree are rebuilt.
    // Team sharing invites and the verification notice are handled only when the feature flag is
    // on.
    updateNotificationArea();
    unusedHook();
    fireRefreshListeners();
    getEditors().forEach(MainMenuBuilder::rebuildIfEditionChanged);
    getTreeWrapper().getTreeViewer().refresh();
    GaltaTorUtil.refresh();
    navigatorHost.setReadyState(true);
    setSharingPanelEnabled(FeatureFlag.TEAM_SHARING.isEnabled());
    // The sharing client restart runs off the calling thread, so the UI is not blocked while it
    // restarts.
    CompletableFuture.runAsync(() -> ClientService.INSTANCE.restart(0L));
    if (FeatureFlag.TEAM_SHARING.isEnabled()) {
      SharingManager.INSTANCE.resetInvites();
      showTeamSharingVerification();
    }
    appService.initCredentialManager();
  }
  
  public void setSharingPanelEnabled(boolean visible) {
    Pair queryManagerTab = getInstance().findOpenViewOf(QueryManagerTab.class);
    if (queryManagerTab != null) {
      ((QueryManagerTab) queryManagerTab.getSecond()).setActive(visible);
    }
  }
  
  public NavigatorHost getNavigator() {
    return navigatorHost;
  }
  
  public boolean isReady() {
    return ready;
  }
  
  public void setReady(boolean ready) {
    this.ready = ready;
  }
  
  public RestoreJob createLayoutState() {
    RestoreJob result = new RestoreJob(this);
    SettingsMap settings = result.getSettings();
    // Layout is saved under fixed setting keys, covering the current sash weights, the weights for
    // the expanded state, tree view weights, collapsed nodes, and task bar state. Renaming a key
    // loses previously saved layouts.
    settings.put("window.openConnectionsTree.weights",
                 Arrays.stream(mainSash.getWeights()).boxed().collect(Collectors.toList()));
    settings.put("window.openConnectionsTree.expandedWeights",
                 Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
    settings.put("window.openConnectionsTree.treeViewWeights", navigatorHost.getTreeViewWeights());
    settings.put("window.openConnectionsTree.collapsed", navigatorHost.getCollapsedNodes());
    settings.put("window.taskBar.minimized", navigatorHost.isTaskBarMinimized());
    settings.put("window.taskBar.poppedOut", navigatorHost.isTaskBarPoppedOut());
    return result;
  }
  
  @Override
  public boolean isSavedOnExit() {
    return true;
  }
  
  @Override
  public String getWindowId() {
    return "AppWindow";
  }
  
  @Override
  public BaseTabDescriptor saveState() {
    return createLayoutState();
  }
  
}
