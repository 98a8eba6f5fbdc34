/*
 * Turns activations and selections in the connection tree into actions on the main window. These
 * actions open collection, view, GridFS, aggregation, map-reduce, SQL, search and IntelliShell
 * tabs, start exports, and decide which context-menu entries a selection allows. Selected nodes
 * come from the inherited selection helpers and are mapped by runtime type to a connection,
 * database and collection name, which are then handed to AppWindow. Menu builders first compute a
 * MenuState of boolean flags from the whole selection, then add items in a fixed order by reading
 * those flags. The abstract members, filled in by a concrete subclass, supply the other builders
 * and the item factories. The clipboard summary decides whether paste is offered.
 */
package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionChecks;
import app.eldanex.gui.ConnectionTreeValidatorAction;
import app.eldanex.gui.DatabaseMenuOwner;
import app.eldanex.gui.DocumentTabs;
import app.eldanex.gui.MenuState;
import app.eldanex.gui.MenuUtil;
import app.eldanex.gui.SelectedItemsSummary;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.eldanex.gui.shell.ShellAction;
import app.task.ui.TaskType;
import t3.utils.ActionResult;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.server.ReplicaMemberInfo;
import t3.utils.export.source.ExportTarget;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.wizard.ListExportWizard;
import t3.utils.export.wizard.SourceExportWizard;
import t3.utils.export.ui.wizard.dialog.ExportSourceDialog;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.T3WizardDialog;
import t3.utils.layout.TabLayoutData;
import t3.utils.query.model.AggregateQuery;
import t3.utils.properties.AppSettings;
import t3.utils.tree.AccessorSource;
import t3.utils.tree.BucketItem;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ChildItem;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseViewNode;
import t3.utils.tree.DocumentItem;
import t3.utils.tree.GroupNode;
import t3.utils.tree.ProcedureItem;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.ReplicaTreeItem;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SystemCollectionItem;
import t3.utils.tree.TreeActionBase;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewItem;
import t3.utils.tree.misc.NodeRef;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.BinaryTypeNames;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.ContextMenuItem;
import t3.utils.properties.ViewMode;
import t3.utils.analytics.UsageTracker;

/**
 * Abstract: each add...MenuItems method here calls abstract item factories, and getMenuState
 * delegates most node kinds to abstract builders, so only a concrete subclass can be used.
 */
public abstract class MainController extends TreeActionBase implements TabLayoutData {

    /**
     * Application main window
     */
    final AppWindow appWindow;

    /** The tree's menus and its window are DatabaseMenuOwner's; this part holds the actions. */
    protected MainController(Composite parent, AppWindow appWindow) {
        super(parent);
        this.appWindow = appWindow;
    }

    /**
     * Starts as an empty summary; the paste flags read it only through getClipboard, so a subclass
     * override of that getter takes precedence over this field.
     */
    private SelectedItemsSummary clipboard = new SelectedItemsSummary();

    /** What was last copied in the tree; the menu owner, whose copy actions fill it, overrides this. */
    public SelectedItemsSummary getClipboard() {
        return clipboard;
    }

  @Override
  protected void onItemActivated(Object object) {
    if (object == null) {
      return;
    }

    if (object instanceof SystemCollectionItem) {

      final SystemCollectionItem systemItem = (SystemCollectionItem) object;
      // A stored-functions collection always opens the stored functions view, before any license
      // or dialog check.
      if ( systemItem.isStoredFunctionsCollection() ){
        appWindow.openStoredFunctions (object);
        return;
      }

      // The warning dialog appears only when the users tab is licensed; without it the item goes
      // straight to the default open below.
      if ( systemItem.isSystemUsers() && LicenseChecker.isFeatureAvailable(LicenseFeature.USERS_TAB)) {
        final int choice =
            MessageDialogs.openChoice(AppWindow.getShell(), "User Management",
                    "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use " +
                            LicenseChecker.getProductName() +
                            "'s dedicated Users Tab to manage your users.",
                    2, "system.users.direct_hotfix",
                    new String[] {
                            "Open Users Tab",
                            "Open directly",
                            IDialogConstants.CANCEL_LABEL },
                    0, 2);
        // Choice 0 opens the users tab scoped to this item's database, choice 1 continues to the
        // default open, and any other result ends the activation with nothing opened.
        if (choice == 0) {
          appWindow.openUsersTab(systemItem.getConnection(), systemItem.getDatabaseName(), null);
          return;
        }
        if ( choice != 1){
          return;
        }
      } else if ( systemItem.isSystemRoles() && LicenseChecker.isFeatureAvailable(LicenseFeature.ROLES_TAB)) {
        final int choice =
                MessageDialogs.openChoice(AppWindow.getShell(), "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use " +
                                LicenseChecker.getProductName() +
                                "'s dedicated Roles Tab to manage your roles.",
                        2, "system.users.direct_hotfix",
                        new String[] {
                                "Open Roles Tab",
                                "Open directly",
                                IDialogConstants.CANCEL_LABEL },
                        0, 2);
        if (choice == 0) {
          appWindow.openRolesTab(systemItem.getConnection(), systemItem.getDatabaseName(), null);
          return;
        }
        if ( choice != 1){
          return;
        }
      }

      // handleDefaultOpen returns false when the configured action is unlicensed or does not fit
      // the node; control then reaches openInShell at the end of the method.
      if (handleDefaultOpen(systemItem)) {
        return;
      }
    } else if (object instanceof CollectionInfo) {
      if (handleDefaultOpen((CollectionInfo) object)) {
        return;
      }
    } else if (object instanceof ViewItem) {
      if (handleDefaultOpen((ViewItem) object)) {
        return;
      }
    } else if (object instanceof DatabaseNode
        || object instanceof ConnectionNode
        || object instanceof ReplicaSetNode
        || object instanceof NodeRef) {
      // Container-like nodes only expand in the tree; no tab is opened for them.
      treeViewer.setExpandedState(object, true);
      return;
    } else if (object instanceof DatabaseViewNode) {
      appWindow.showNode(object);
      return;
    } else if (object instanceof GroupNode) {
      appWindow.openNodeTab(object);
      return;
    } else if (object instanceof AccessorSource) {
      final AccessorSource source = (AccessorSource) object;
      // Requires the accessor's linked object to be a CollectionInfo; any other type makes this
      // cast throw ClassCastException.
      appWindow.openGaltaTor((CollectionInfo) source.getLinkedObject());
      return;
    } else if (object instanceof ReplicaTreeItem) {
      openInShell(object);
      return;
    } else if (object instanceof BucketItem
        && LicenseChecker.isFeatureAvailable(LicenseFeature.GRIDFS_TAB)) {
      openGridFs(object);
      return;
    } else if ( object instanceof ProcedureItem ){
      // Activating a procedure only refreshes the function list through the subclass; no tab
      // opens.
      this.updateFunctionList();
      return;
    } else if ( object instanceof UserNode && LicenseChecker.isFeatureAvailable(LicenseFeature.USERS_TAB)){
      appWindow.openUsersTabForSelection();
      return;
    } else if ( object instanceof RoleNode && LicenseChecker.isFeatureAvailable(LicenseFeature.ROLES_TAB)){
      appWindow.openRolesTabForSelection ();
      return;
    } else if ( object instanceof DocumentItem ){
      return;
    }

    // Fallback for everything not returned from above, including the system collections whose
    // default open failed.
    openInShell(object);
  }

  /**
   * Applies the default collection action from AppSettings and returns true only when something
   * was opened. The aggregation and SQL branches ignore node and act on the current single tree
   * selection. Example: the default is SQL but SQL_QUERY is unlicensed, so the break is taken and
   * false is returned, and the caller opens IntelliShell instead.
   */
  private boolean handleDefaultOpen(
      ConnectionNode2 node) {
    switch (AppSettings.getInstance().getDefaultCollectionAction()) {
      case INTELLISHELL:
        if (LicenseChecker.isFeatureAvailable(LicenseFeature.INTELLISHELL)) {
          openInShell(node);
          return true;
        }
        break;
      case AGGREGATION_BUILDER:
        if (LicenseChecker.isFeatureAvailable(LicenseFeature.AGGREGATION_EDITOR)) {
          openAggregationEditor("connectionTree");
          return true;
        }
        break;
      case SQL:
        if (LicenseChecker.isFeatureAvailable(LicenseFeature.SQL_QUERY)) {
          openSqlTabForSelection("connectionTree");
          return true;
        }
        break;
      // The collection-tab default covers only CollectionInfo and ViewItem; any other node type,
      // or a missing COLLECTION_TAB license, yields false.
      default:
        if (LicenseChecker.isFeatureAvailable(LicenseFeature.COLLECTION_TAB)) {
          if (node instanceof CollectionInfo) {
            openCollectionItem((CollectionInfo) node, "connectionTree");
            return true;
          } else if (node instanceof ViewItem) {
            openViewItem((ViewItem) node);
            return true;
          }
        }
        break;
    }
    return false;
  }

  /**
   * Opens the currently selected collection or view.
   *
   * @param source the requester of the action
   */
  public void openCollection(String source) {
    // Uses getSelectedObject rather than the single-selection getter, then opens the collection or
    // view it finds. Any other selection shows a hint and gives focus back to the tree so the user
    // can pick again.
    final Object o = getSelectedObject();
    if (o instanceof CollectionInfo) {
      openCollectionItem((CollectionInfo) o, source);
    } else if (o instanceof ViewItem) {
      openViewItem((ViewItem) o);
    } else {
      MessageDialogs.showInfo(
          this.control.getShell(),
          "Open Collection",
          "Please select a collection or view in the connection tree in the left-hand pane.");
      this.control.setFocus();
    }
  }

  private void openCollectionItem(CollectionInfo collection, String source) {
    // A null or stale collection is ignored silently, with no message.
    if (collection == null || collection.isStale()) {
      return;
    }
    final Connection2 connection = collection.getConnection();
    appWindow.openCollectionTab(connection, collection.getDatabaseName(), collection.getName(), source);
  }

  /**
   * Opens the collection view rather than a tab; a non-collection selection or a stale node does
   * nothing and shows no hint.
   */
  final void openCollectionPane(){
    final Object o = getSelectedObject();
    if (o instanceof CollectionInfo) {
      final CollectionInfo collection = (CollectionInfo) o;
      if ( collection.isStale()){
        return;
      }
      final Connection3 connection = collection.getConnection();
      appWindow.openCollectionView(connection, collection.getDatabaseName(), collection.getName());
    }
  }

  public void openSelectedView() {
    final Object o = getSelectedObject();
    if (o instanceof ViewItem) {
      openViewItem((ViewItem) o);
    }
  }

  private void openViewItem(ViewItem view) {
    // A null or stale view is ignored silently.
    if (view == null || view.isStale()) {
      return;
    }
    final Connection2 connection = view.getConnection();
    // The view definition is looked up on the connection by database and view name at the moment
    // of opening, not taken from the tree node.
    appWindow.openViewTab(connection, view.getDatabaseName(), connection.findView(view.getDatabaseName(), view.getViewName()));
  }

  /**
   * Opens a view tab for the selected view.
   */
  final void openViewTab() {
    // Same steps as openViewItem, but it reads the selection itself; a non-view selection does
    // nothing and shows no message.
    final Object o = getSelectedObject();
    if (o instanceof ViewItem) {
      final ViewItem view = (ViewItem) o;
      if ( view.isStale() ){
        return;
      }
      final Connection3 connection = view.getConnection();
      appWindow.openViewTab(connection, view.getDatabaseName(), connection.findView(view.getDatabaseName(), view.getViewName()));
    }
  }

  /**
   * Resolves the single selection to an action target, trying the most specific reading first: a
   * collection (views are not accepted at this step), then any node under a database with a null
   * collection name, then any connection-bearing node with both names null. Example: selecting
   * database "sales" gives ActionResult(conn, "sales", null). Returns null if none of the steps
   * matches.
   */
  public ActionResult getSelectionTarget() {
    ActionResult target = getSelectedItemTarget();
    if (target != null) {
      return target;
    }

    final Pair pair = getSelectedConnectionAndName();
    if (pair != null) {
      return new ActionResult((Connection2) pair.getFirst(), (String) pair.getSecond(), null);
    }

    final Object o = getSingleSelectedObject();
    if (o instanceof ConnectionNode2) {
      return new ActionResult(((ConnectionNode2) o).getConnection(), null, null);
    }
    return null;
  }

  /**
   * Finds the first connection among the selected targets, and packs together the list of
   * database/collection names which are part of this connection.
   */
  public Pair getSelectedCollectionsByConnection() {
    final List<ActionResult> list = getAllTargets();

    final Map<Connection2, List<ActionResult>> map =
        list.stream().collect(Collectors.groupingBy(target -> (Connection2) target.connection));

    return list.stream()
        .map(target -> (Connection2) target.connection)
        .distinct()
        .findFirst()
        .map(
            connection -> {
              final List namespaces =
                  map.get(connection)
                      .stream()
                      .map(target -> new Pair(target.databaseName, target.collectionName))
                      .collect(Collectors.toList());

              return new Pair(connection, namespaces);
            })
        .orElse(null);
  }

  private ActionResult getSelectedItemTarget() {
    // Single-selection variant: views are rejected and partitioned collections are accepted.
    return toTarget(getSingleSelectedObject(), false, true);
  }

  /**
   * Collects the targets of all selected items.
   */
  private List getAllTargets() {
    final Object[] os = getSelectionData();

    final List list = new ArrayList();
    for (final Object o : os) {
      final ActionResult target = toTarget(o, true, false);
      if (target != null) {
        list.add(target);
      }
    }
    return list;
  }

  /**
   * Used in {@link #getSelectedItemTarget()} and in {@link #getAllTargets()}.
   */
  private ActionResult toTarget(
      Object o, boolean allowViewChildren, boolean allowPartitionedCollection) {
    if (o instanceof CollectionInfo) {
      final CollectionInfo collection = (CollectionInfo) o;

      if ((collection.isPartitioned() && !allowPartitionedCollection )) {
        return null;
      }
      return new ActionResult(collection.getConnection(), collection.getDatabaseName(), collection.getName());
    } else if (allowViewChildren && o instanceof ViewItem) {
      return new ActionResult(
          ((ChangeEvent) o).getConnection(),
          ((ChangeEvent) o).getDatabaseName(),
          ((ChangeEvent) o).getName());
    } else if (o instanceof DatabaseViewNode) {
      return new ActionResult(
          ((DatabaseViewNode) o).getConnection(),
          ((DatabaseViewNode) o).getDatabaseName(),
          ((DatabaseViewNode) o).getCollectionName());
    }
    return null;
  }

  /**
   * Single-selection lookup restricted to views; it returns null for any other node or for no
   * selection.
   */
  private ActionResult getSelectedViewTarget() {
    final Object o = getSingleSelectedObject();
    if (o instanceof ViewItem) {
      return new ActionResult(((ViewItem) o).getConnection(), ((ViewItem) o).getDatabaseName(), ((ViewItem) o).getName());
    }
    return null;
  }


  /**
   * Finds the database behind the single selection, either the DatabaseNode itself or a
   * ChildItem's database. It returns (connection, database name), or null when neither applies.
   */
  private Pair getSelectedConnectionAndName() {
    final Object o = getSingleSelectedObject();
    DatabaseNode database = null;
    if (o instanceof DatabaseNode) {
      database = (DatabaseNode) o;
    } else if (o instanceof ChildItem) {
      database = ((ChildItem) o).getDatabase();
    }

    if (database != null) {
      return new Pair(database.getConnection(), database.getName());
    }
    return null;
  }

  public void showConnectionPanel() {
    appWindow.runCurrent();
  }

  /**
   * Builds export sources from every selected tree item. The first replica member or replica set
   * found aborts the whole export with an error, and so does any item whose connection id is not
   * in the ConnectionManager, so a mixed selection exports nothing. Items that ExportTarget cannot
   * convert are skipped. If no source remains, the generic export wizard opens instead of a list
   * export.
   */
  public void exportSelected(){

    List sources = new ArrayList<SerializableExportSource>();

    for( TreeItem ti : getSelectedTreeItems() ){

      if ( ti.getData() instanceof ReplicaTreeItem || ti.getData() instanceof ReplicaSetNode ){
        MessageDialogs.showError(
                getParent().getShell(),
                "Invalid export source",
                "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. "
        );
        return;
      }

      // The replica check above runs first, so replica nodes report the replica error even if
      // their connection is also unsaved.
      if ( ConnectionManager.getInstance().findConnection(getConnectionSettings(ti.getData()).getId()) == null ){
        MessageDialogs.showError(
                getParent().getShell(),
                "Failed to retrieve connection",
                "This connection is not saved in the connection manager."
        );
        return;
      }

      final SerializableExportSource exportSource =
              ExportTarget.fromTreeData(ti.getData());
      if (exportSource != null) {
        sources.add(exportSource);
      }
    }

    if ( sources.isEmpty() ){
      openExportWizard ();
    } else {
      exportItems(sources);
    }
  }

  /**
   * Branches on the code from dialog.open(): 0 opens an export tab with the wizard's chosen
   * sources and format, 1 does nothing, and any other code opens the dialog's task in the document
   * tabs.
   */
  private void openExportWizard(){
    final SourceExportWizard wizard = new SourceExportWizard();
    final ExportSourceDialog dialog =
            new ExportSourceDialog(
                    AppWindow.getShell(), wizard, Set.of(TaskType.EXPORT));

    int open = dialog.open();
    if (open == 0) {

      appWindow.openExportTab(wizard.getSources(), wizard.getExportFormat(), "T3WizardDialog");
      return;
    } else if ( open != 1 ){
      DocumentTabs.getInstance().openTask(dialog.getTask());
      return;
    }
  }

  /**
   * With the ROBO feature flag enabled, the export tab opens straight away in the MONGODUMP format
   * and no wizard is shown. Otherwise ListExportWizard chooses the format, and the tab opens only
   * when its dialog returns 0.
   */
  private void exportItems( List sources ){
    if (FeatureFlags.ROBO.isEnabled()) {
      appWindow.openExportTab(sources, ExportFormat.MONGODUMP, "OpenConnectionsTree");
    } else {
      final ListExportWizard wizard =
              new ListExportWizard(sources);
      final T3WizardDialog dialog = new T3WizardDialog(AppWindow.getShell(), wizard);
      int open = dialog.open();
      if (open == 0) {
        appWindow.openExportTab(sources, wizard.getExportFormat(), "OpenConnectionsTree");
        return;
      }
    }
  }

  /**
   * Uses the same connection-manager check as exportSelected but skips the replica check and opens
   * nothing. After showing the error it returns null rather than an empty list, so callers must
   * tell null (error) apart from empty (nothing exportable).
   */
  public List collectExportables(){
    List sources = new ArrayList<SerializableExportSource>();

    for( TreeItem ti : getSelectedTreeItems() ){

      if ( ConnectionManager.getInstance().findConnection(getConnectionSettings(ti.getData()).getId()) == null ){
        MessageDialogs.showError(
                getParent().getShell(),
                "Failed to retrieve connection",
                "This connection is not saved in the connection manager."
        );
        return null;
      }

      final SerializableExportSource exportSource =
              ExportTarget.fromTreeData(ti.getData());
      if (exportSource != null) {
        sources.add(exportSource);
      }
    }
    return sources;
  }

  /**
   * Returns the list stored under str, first storing a new empty list when the key is absent or
   * mapped to null; the map is changed in place.
   */
  private List getOrCreateList(String str, HashMap map) {
    List list = (List) map.get(str);
    if (list == null) {
      list = new ArrayList();
      map.put(str, list);
    }
    return list;
  }

  /**
   * Replaces the map entry for the database's name with a new list of its collection, view, bucket
   * and system collection names, in that order. It throws IllegalStateException, whose message
   * asks the user to refresh or expand, unless the database is expanded and its collections and
   * views are loaded, because the folders' children are read directly.
   */
  private void fillCollectionNames(DatabaseNode database, HashMap map)
      throws IllegalStateException {

    if (!database.isExpanded()
        || !database.isCollectionsLoaded()
        || !database.isViewsLoaded()
        || !database.isViewsLoaded()) {
      throw new IllegalStateException(
          "Please refresh or expand database '"
              + database.getName()
              + "' @ "
              + database.getConnectionName()
              + " first\n"
              + "in order to read in the database's collections.");
    }

    map.remove(database.getName());
    final List list = new ArrayList(); // collection, view, bucket and system collection names
    map.put(database.getName(), list);

    // Each folder's children are cast to a single element type, so a folder holding another node
    // type would throw ClassCastException while iterating.
    for (CollectionInfo collection : (List<CollectionInfo>) database.getCollectionsFolder().getChildren()) {
      list.add(collection.getName());
    }
    for (ViewItem view : (List<ViewItem>) database.getViewsFolder().getChildren()) {
      list.add(view.getName());
    }
    for (BucketItem bucket : (List<BucketItem>) database.getBucketsFolder().getChildren()) {
      list.add(bucket.getName());
    }
    for (SystemCollectionItem systemItem : (List<SystemCollectionItem>) database.getSystemCollectionsFolder().getChildren()) {
      list.add(systemItem.getName());
    }
  }

  /**
   * Opens a GridFS tab for the current selection when it is a GridFS collection or a bucket; an
   * empty selection does nothing.
   */
  public void handleSelectedItem() {
    final Object o = getSelectedObject();
    if (o == null) {
      return;
    }
    openGridFs(o);
  }

  /**
   * Only a GridFS-backed collection, opened by its bucket name, or a bucket node opens a GridFS
   * tab. Plain collections, stale nodes and other types are ignored silently.
   */
  private void openGridFs(Object o) {
    if (o instanceof CollectionInfo) {
      final CollectionInfo collection = (CollectionInfo) o;
      if ( collection.isStale() ){
        return;
      }
      final Connection3 connection = collection.getConnection();
      if (collection.isGridFsCollection()) {
        appWindow.openGridFsTab(connection, collection.getDatabaseName(), collection.getBucketName());
      }
    } else if (o instanceof BucketItem) {
      final BucketItem bucket = (BucketItem) o;
      if ( bucket.isStale() ){
        return;
      }
      appWindow.openGridFsTab(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
    }
  }

  /**
   * Opens the aggregation editor in a new tab for the selected collection or view.
   *
   * @param source the requester of the action
   */
  public void openAggregationEditor(String source) {
    // Works on the single selection and opens the editor in the currently selected document
    // folder. A stale collection or view returns silently; any other selection shows a hint and
    // gives focus back to the tree.
    final Object o = getSingleSelectedObject();
    if (o instanceof CollectionInfo || o instanceof ViewItem) {

      ChangeEvent node = (ChangeEvent) o;
      if ( node.isStale()){
        return;
      }

      Connection2 connection = node.getConnection();
      appWindow.openAggregationEditor(
              appWindow.getDocumentTabs().getSelectedFolder(),
              connection,
              node.getDatabaseName(),
              node.getName(),
              true,
              source);

    } else {
      MessageDialogs.showInfo(
              this.control.getShell(),
              "Aggregation Editor",
              "Please select a collection or view in the connection tree in the left-hand pane.");
      this.control.setFocus();
    }
  }

  /**
   * Scans only the tree's root items and returns the connection of each root ConnectionNode in
   * tree order; other root nodes are skipped.
   */
  public List getOpenedConnections() {
    final TreeItem[] items = getTree().getItems();
    final List connections = new ArrayList<Connection2>();

    for (TreeItem item : items) {
      final Object data = item.getData();
      if (data instanceof ConnectionNode) {
        connections.add (((ConnectionNode) data).getConnection());
      }
    }
    return connections;
  }

  /**
   * Linear scan of root ConnectionNodes comparing settings ids with Objects.equals, so a null id
   * matches only a connection whose id is also null. Returns the first match, or null if there is
   * none.
   */
  public Connection2 findConnectionById(UUID id) {

    final TreeItem[] items = getTree().getItems();
    final List connections = new ArrayList<Connection2>();

    for (TreeItem item : items) {
      final Object data = item.getData();
      if (data instanceof ConnectionNode) {
        ConnectionNode connectionNode = (ConnectionNode) data;
        UUID connectionId = connectionNode.getConnection().getSettings().getId();
        if ( Objects.equals(connectionId, id) ){
          return connectionNode.getConnection();
        }
      }
    }
    return null;
  }

  /**
   * Opens an aggregation editor on the query's namespace, then loads the query into it. If the
   * window returns no panel, nothing else happens. Any exception from applyQuery is logged only
   * and the user sees no dialog.
   */
  public void copyQueryToAggregation(AggregateQuery target, String source) {
    AggregationPanel panel =
            appWindow.openAggregationEditor(appWindow.getDocumentTabs().getSelectedFolder(),
                    target.getConnection(),
                    target.getDatabaseName(),
                    target.getCollectionName(),
                    source);

    if ( panel == null ){
      return;
    }
    try {
      panel.applyQuery(null, target);
    } catch (Exception e) {
      Logger.error(e, "Cannot copy query to Aggregation Editor: ");
    }
  }

  /**
   * Derives the database from a DatabaseNode, a NodeRef or a CollectionInfo. Only a collection
   * also fixes the collection name; otherwise the name stays null and the tab opens scoped to the
   * database. Other selections get a hint and nothing opens.
   */
  public void openMapReduce() {
    final Object o = getSelectedObject();

    DatabaseNode database;
    String colName = null;

    if (o instanceof DatabaseNode) {
      database = (DatabaseNode) o;
    } else if (o instanceof NodeRef) {
      database = ((NodeRef) o).getDatabaseNode();
    } else if (o instanceof CollectionInfo) {
      colName = ((CollectionInfo) o).getName();
      database = ((CollectionInfo) o).getDatabase();
    } else {
      MessageDialogs.showInfo(
          this.control.getShell(),
          "Map-Reduce Tab",
          "Please select a database or collection in the connection tree in the left-hand pane.");
      this.control.setFocus();
      return;
    }

    appWindow.openMapReduce (
            appWindow.getDocumentTabs().getSelectedFolder(), database.getConnection(), database.getName(), colName, null, null, null);
  }

  /**
   * A null selection shows a hint; a non-null node that does not carry a connection is dropped
   * silently later in openIntelliShellFor.
   */
  public void openIntelliShell(ClientHandle shellView, String source) {
    final Object o = getSelectedObject();
    if (o == null) {
      MessageDialogs.showInfo(
          this.control.getShell(),
          "IntelliShell",
          "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
      this.control.setFocus();
      return;
    }

    openIntelliShellFor(o, shellView, source);
  }

  /**
   * Chooses a database, an optional ShellAction with its parameter p, and an optional replica
   * member by node type, then opens the shell with the node's colour and no-op result and error
   * callbacks. Collections and views get COLLECTION_FIND on their name, and users and roles get
   * GET_USER or GET_ROLE on theirs. For a connection or replica member the database is "test" if
   * present, else the first listed one, else null.
   */
  private void openIntelliShellFor(Object o, ClientHandle shellView, String source) {
    if (!(o instanceof ConnectionNode2)) {
      return;
    }

    ReplicaMemberInfo member = null;
    String dbName = null;
    ShellAction shellAction = null;
    // p stays the empty string, not null, for node types that set no shell action.
    String p = "";

    final ConnectionNode2 node = (ConnectionNode2) o;
    final Connection2 connection = node.getConnection();

    if (node instanceof CollectionInfo) {
      dbName = ((CollectionInfo) node).getDatabaseName();
      shellAction = ShellAction.COLLECTION_FIND;
      p = node.getName();
    } else if (node instanceof ViewItem) {
      dbName = ((ViewItem) node).getDatabaseName();
      shellAction = ShellAction.COLLECTION_FIND;
      p = node.getName();
    } else if (node instanceof DatabaseNode) {
      dbName = node.getName();
    } else if (node instanceof ConnectionNode) {

      ConnectionNode connectionNode = (ConnectionNode) node;

      if (connectionNode.findDatabase("test") != null) {
        dbName = "test";
      } else {
        final List list = connectionNode.getDatabases();
        if (!list.isEmpty()) {

          final DatabaseNode firstDatabase = (DatabaseNode) list.get(0);
          dbName = firstDatabase.getName();
        }
      }
    } else if (node instanceof ReplicaTreeItem) {
      member = ((ReplicaTreeItem) node).getMember();
      Logger.debug("Opening IntelliShell to replica member {0}", member);

      // Assumes the replica member's grandparent node is the ConnectionNode; any other structure
      // makes this cast throw ClassCastException.
      ConnectionNode connectionNode = (ConnectionNode) node.getParentNode().getParentNode();

      if (connectionNode.findDatabase("test") != null) {
        dbName = "test";
      } else {
        final List list = connectionNode.getDatabases();
        if (!list.isEmpty()) {

          final DatabaseNode firstDatabase = (DatabaseNode) list.get(0);
          dbName = firstDatabase.getName();
        }
      }
    } else if (node instanceof NodeRef) {
      dbName = ((NodeRef) node).getDatabaseName();
    } else if (node instanceof DatabaseViewNode) {

      DatabaseViewNode viewNode = (DatabaseViewNode) node;
      if (viewNode.getDatabase() != null) {
        dbName = viewNode.getDatabase().getName();
      }
    } else if (node instanceof BucketItem) {
      dbName = ((BucketItem) node).getDatabaseName();
    } else if (node instanceof ProcedureItem) {
      dbName = ((ProcedureItem) node).getDatabaseName();
    } else if (node instanceof UserNode) {
      dbName = ((UserNode) node).getDatabaseName();
      shellAction = ShellAction.GET_USER;
      p = node.getName();
    } else if (node instanceof RoleNode) {
      dbName = ((RoleNode) node).getDatabaseName();
      shellAction = ShellAction.GET_ROLE;
      p = node.getName();
    }

    // Copied into a final local so the lambda can capture it; the member supplier is passed only
    // when a replica member was found, otherwise null.
    final ReplicaMemberInfo server = member;
    appWindow.openShell(
            shellView,
            connection,
            dbName,
            shellAction,
            p,
            server != null ? (() -> server) : null,
            node::getColor,
            result -> {},
            e -> {},
            null,
            null,
            source);
  }

    /**
     * Opens IntelliShell for node in the document tabs' current client handle, recording
     * "connectionTree" as the source.
     */
    private void addToConnectionTree(Object node) {
        ClientHandle tab = appWindow.getDocumentTabs().getClientHandle();
        openIntelliShellFor(node, tab, "connectionTree");
    }

    /**
     * Collections and views open on their full namespace, while database wrappers and databases
     * open with no collection. Excluded collection or view nodes return silently, and any other
     * selection shows a hint and refocuses the tree. line is passed through to openSqlView
     * unchanged.
     */
    public void openSqlTab(ClientHandle h, String line) {
        Object node = getSingleSelectedObject();

        if (node instanceof t3.utils.tree.CollectionInfo || node instanceof t3.utils.tree.ViewItem) {
            t3.utils.tree.ChangeEvent cn = (t3.utils.tree.ChangeEvent) node;

            if (cn.isExcluded()) {
                return;
            }

            appWindow.openSqlView(h, cn.getConnection(), cn.getDatabaseName(),
                    cn.getName(), line);
        } else if (node instanceof t3.utils.tree.folders.DatabaseWrapperNode) {
            t3.utils.tree.folders.DatabaseWrapperNode cwn =
                    (t3.utils.tree.folders.DatabaseWrapperNode) node;

            appWindow.openSqlView(h, cwn.getConnection(), cwn.getDatabaseName(), null, line);
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            t3.utils.tree.DatabaseNode dn = (t3.utils.tree.DatabaseNode) node;
            appWindow.openSqlView(h, dn.getConnection(), dn.getName(), null, line);
        } else {
            t3.utils.gui.dialog.MessageDialogs.showInfo(
                    this.control.getShell(), "SQL Tab",
                    "Please select a database, collection, or view " +
                            "in the connection tree in the left-hand pane."
            );

            this.control.setFocus();
        }
    }

    /**
     * Runs openSqlTab in the document tabs' current client handle.
     */
    public void openSqlTabForSelection(String line) {
        openSqlTab(appWindow.getDocumentTabs().getClientHandle(), line);
    }

    public void openSearchForSelection() {
        openSearchIn(appWindow.getDocumentTabs().getClientHandle());
    }

    /**
     * Scopes the search to the single selection: a connection alone, a database wrapper or
     * database with its database name, or a collection with database and collection. Views and
     * other nodes get a hint instead.
     */
    public void openSearchIn(ClientHandle tab) {
        Object node = getSingleSelectedObject();

        if (node instanceof t3.utils.tree.ConnectionNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.ConnectionNode) node).getConnection(), null, null);
        } else if (node instanceof t3.utils.tree.folders.DatabaseWrapperNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.folders.DatabaseWrapperNode) node).getConnection(),
                    ((t3.utils.tree.folders.DatabaseWrapperNode) node).getDatabaseName(),
                    null);
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.DatabaseNode) node).getConnection(),
                    ((t3.utils.tree.DatabaseNode) node).getName(),
                    null);
        } else if (node instanceof t3.utils.tree.CollectionInfo) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.CollectionInfo) node).getConnection(),
                    ((t3.utils.tree.CollectionInfo) node).getDatabaseName(),
                    ((t3.utils.tree.CollectionInfo) node).getName());
        } else {
            t3.utils.gui.dialog.MessageDialogs.showInfo(
                    this.control.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection" +
                            " tree in the left-hand pane.");
            this.control.setFocus();
        }
    }

    /**
     * Notifies the window that an empty tab is selected, then re-enables the global actions
     * whether or not anything is selected in the tree.
     */
    public void runDefaultAction() {
        this.appWindow.onEmptyTabSelected(AppWindow.getShell());

        if (t3.utils.ByteSwap.isEmptyArray(this.getSelectionData())) {
            this.appWindow.enableGlobalActions();
            return;
        }

        this.appWindow.enableGlobalActions();
    }

    /**
     * Returns <code>true</code> if the current connection tree selection refers
     * to objects from a single connection
     *
     * @return <code>true</code> if selected objects all belong to a
     * single connection
     */
    protected boolean isSameConnectionSelection() {
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return false;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object object : objs) {
            if (!(object instanceof t3.utils.tree.ConnectionNode2)) {
                return false;
            }

            t3.utils.tree.ConnectionNode2 cn =
                    (t3.utils.tree.ConnectionNode2) object;

            // The first node's connection becomes the reference that every later node is compared
            // against.
            if (conn == null) {
                conn = cn.getConnection();
            }

            if (conn != cn.getConnection()) {
                return false;
            }

            if (cn instanceof t3.utils.tree.DatabaseViewNode) {
                return false;
            }

            if (cn instanceof t3.utils.tree.ChangeEvent &&
                    ((t3.utils.tree.ChangeEvent) cn).isExcluded()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the menu state for the type of the selected object.
     *
     * @return menu state object
     */
    public MenuState getMenuState() {
        MenuState ms = new MenuState();
        Object node = getSelectedObject();

        if (node instanceof t3.utils.tree.ConnectionNode) {
            ms = buildPasteFlags();
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            ms = getCollectionMenuState();
        } else if (node instanceof t3.utils.tree.GroupNode) {
            ms = buildViewsFolderFlags();
        } else if (node instanceof t3.utils.tree.SystemCollectionItem) {
            ms = buildViewFlags();
        } else if (node instanceof t3.utils.tree.folders.DatabaseWrapperNode) {
            ms = buildDatabaseWrapperFlags();
        } else if (node instanceof t3.utils.tree.CollectionInfo) {
            ms = getCollectionsMenuState();
        } else if (node instanceof t3.utils.tree.DatabaseViewNode) {
            ms = getDatabaseMenuState();
        } else if (node instanceof t3.utils.tree.folders.BucketsFolder) {
            ms = buildBucketsFolderFlags();
        } else if (node instanceof t3.utils.tree.CollectionEntryNode) {
            ms = buildCollectionFlags();
        } else if (node instanceof t3.utils.tree.nodes.ContainerNode) {
            ms = buildContainerFlags();
        } else if (node instanceof t3.utils.tree.ViewItem) {
            ms = getObjectMenuState();
        } else if (node instanceof t3.utils.tree.ScriptNode) {
            ms = getScriptMenuState();
        } else if (node instanceof t3.utils.tree.FunctionNode) {
            ms = getFunctionMenuState();
        } else if (node instanceof t3.utils.tree.DocumentNode) {
            ms = getDocumentMenuState();
        } else if (node instanceof t3.utils.tree.groups.ConnectionGroupNode) {
            ms = getUserMenuState();
        } else if (node instanceof t3.utils.tree.IndexNode) {
            ms = getIndexMenuState();
        } else if (node instanceof t3.utils.tree.groups.RoleGroupNode) {
            ms = getRoleMenuState();
        } else if (node instanceof t3.utils.tree.AuxiliaryNode) {
            ms = getCollectionMenuState2();
        }

        return ms;
    }

    /**
     * Flags for a database selection. Returns defaults if the selection is empty, contains any
     * DatabaseViewNode, or has no DatabaseNode. readOnly is set when any selected database is
     * read-only. Most actions need the same connection, databases only, and exactly one database.
     * Write actions also need no protected database per ConnectionChecks. Example: two databases
     * on one connection give drop and multiple true, but addCollection false.
     */
    public MenuState getCollectionMenuState() {
        MenuState s = new MenuState();

        List<DatabaseNode> dbnl = new ArrayList<DatabaseNode>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        // conn ends up as the connection of the last connection-bearing node in selection order;
        // it is dereferenced further down.
        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        boolean sameConn = allSameConnection(objs);

        boolean onlyDatabases = true;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.DatabaseNode) {
                t3.utils.tree.DatabaseNode dn = (t3.utils.tree.DatabaseNode) obj;
                dbnl.add(dn);

                if (dn.isReadOnly()) {
                    s.readOnly = true;
                }
            } else if (obj instanceof t3.utils.tree.DatabaseViewNode) {
                return s;
            } else {
                onlyDatabases = false;
            }
        }

        if (dbnl.isEmpty()) {
            return s;
        }

        boolean editable = conn.isSharded() || conn.isReplicaSet();
        // unrestricted comes from the connection manager's restricted mode and gates the copy,
        // copy-name and export entries.
        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        boolean safeToAffect = !ConnectionChecks.anyProtected(dbnl);

        s.openIntelliShell = sameConn && onlyDatabases && dbnl.size() == 1;
        s.openSql = sameConn && onlyDatabases && dbnl.size() == 1;
        s.valueSearch = sameConn && onlyDatabases && dbnl.size() == 1;

        s.copy = unrestricted && sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.singleItemMenu = unrestricted && onlyDatabases;
        s.copyName = unrestricted && onlyDatabases;

        // Paste onto a database needs a non-empty clipboard with no indexes in it and an
        // unmodified clipboard.
        s.paste = safeToAffect && sameConn && onlyDatabases &&
                dbnl.size() == 1 && !getClipboard().isEmpty() &&
                getClipboard().indexes.isEmpty() &&
                !getClipboard().modified;

        // Export relies on isSameConnectionSelection, which also rejects excluded and
        // database-view nodes.
        s.export = unrestricted && isSameConnectionSelection();
        s.importData = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        s.drop = safeToAffect && sameConn && onlyDatabases;

        s.addCollection = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        // Adding a view builds on addCollection and also needs a server of at least version 3.3.
        s.addView = safeToAffect && s.addCollection &&
                conn.isAtLeast(ServerVersion.of(3, 3));

        s.manageUsers = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        s.manageRoles = s.manageUsers;
        s.storedFunctions = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        s.databaseStatistics = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.queryProfiler = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.statistics = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.currentOperations = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.serverInfo = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.compare = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.refresh = sameConn && onlyDatabases && dbnl.size() == 1;

        s.multiple = dbnl.size() > 1;
        s.notes = onlyDatabases && dbnl.size() == 1;

        return s;
    }

    /**
     * Builds the database context menu from getCollectionMenuState in a fixed order, with groups
     * divided by separators added only when missing. Read-only databases keep several entries
     * visible but disabled, because !readOnly is passed as their enabled flag.
     */
    protected void addDatabaseMenuItems2(Menu m) {
        MenuState ms = getCollectionMenuState();

        if (ms.openIntelliShell) {
            addIntelliShellItem(m, "Open Inte&lliShell");
        }

        if (ms.openSql) {
            addOpenSqlMenuItem(m);
        }

        if (ms.valueSearch) {
            addValueSearchItem(m);
        }

        // One separator after the open group, added only when at least one of its three entries
        // was added.
        if (ms.openIntelliShell || ms.openSql || ms.valueSearch) {
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.singleItemMenu) {
            addCopyDatabaseItem(m, ms);
        }

        if (ms.copy) {
            addCopyAllItem(m, ms);
        }

        if (ms.copyName) {
            addCopyNameMenuItem(m, ms);
        }

        if (ms.paste) {
            addPasteCollectionsMenuItem(m);
        }

        if (ms.export) {
            addTextMenuItem(m, "&Export Collections...");
        }

        if (ms.importData) {
            addLabeledMenuItem(m, "&Import Collections...", !ms.readOnly);
        }

        // Starred items are added for every database selection, with no flag check; the database
        // menu passes (true, false) and the collection menu (false, true).
        addStarredItems(m, ms, true, false);

        if (ms.notes) {
            addNotesItems(m, ms, true, false);
        }

        if (ms.drop) {
            MenuUtil.addSeparatorIfMissing(m);
            addDropDatabaseMenuItem(m, ms);
        }

        if (ms.addCollection) {
            MenuUtil.addSeparatorIfMissing(m);

            addDatabaseCollectionItem(m, "Add &Collection...", !ms.readOnly);

            if (ms.addView) {
                addAggregationEditorMenuItem(m, "Add &View...", !ms.readOnly);
            }

            addGridFsBucketItem(m, !ms.readOnly);

            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.manageUsers) {
            addManageUsersMenuItem(m);
        }

        if (ms.manageRoles) {
            addManageRolesItem(m, "Ma&nage Roles", !ms.readOnly);
        }

        if (ms.storedFunctions) {
            addStoredFunctionsItem(m, !ms.readOnly);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.databaseStatistics) {
            addDatabaseStatisticsItem(m, !ms.readOnly);
        }

        if (ms.queryProfiler) {
            addQueryProfilerMenuItem(m, () -> UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        }

        if (ms.statistics) {
            addCollectionStatisticsItem(m, !ms.readOnly);
        }

        if (ms.currentOperations) {
            addCurrentOperationsMenuItem(m, !ms.readOnly);
        }

        if (ms.serverInfo) {
            addServerInfoItems(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.compare) {
            addCompareMenuItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.refresh) {
            addRefreshMenuItem(m);
        }
    }

    /**
     * Needs at least one node that carries a connection. addIndex and refreshConnection are
     * offered only for a one-item selection, and paste when the clipboard holds indexes. multiple
     * is never set in this method, so the paste test reads the value MenuState starts with.
     */
    public MenuState getSingleItemMenuState() {
        MenuState s = new MenuState();

        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        if (conn == null) {
            return s;
        }

        s.addIndex = objs.length == 1;
        s.paste = !s.multiple && getClipboard().hasIndexes();
        s.refreshConnection = objs.length == 1;

        return s;
    }

    /**
     * Flags for a collection selection. Any DatabaseViewNode, an empty selection, or no
     * CollectionInfo returns defaults. System collections are tested before CollectionInfo and
     * only clear onlyCollections, so they disable the collection-only actions. Example: one
     * collection enables open, rename, duplicate and addIndex; three on one connection allow drop,
     * clear and compare but not rename.
     */
    public MenuState getCollectionsMenuState() {
        MenuState s = new MenuState();

        List<CollectionInfo> cil = new ArrayList<CollectionInfo>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        boolean sameConn = allSameConnection(objs);
        // sameSchema is evaluated only when all items share a connection; the copy entry requires
        // it.
        boolean sameSchema = sameConn && allSameSchema(objs);

        boolean onlyCollections = true;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.SystemCollectionItem) {
                onlyCollections = false;
            } else if (obj instanceof t3.utils.tree.CollectionInfo) {
                CollectionInfo ci = (CollectionInfo) obj;
                cil.add(ci);
            } else if (obj instanceof t3.utils.tree.DatabaseViewNode) {
                return s;
            } else {
                onlyCollections = false;
            }
        }

        if (cil.isEmpty()) {
            return s;
        }

        if (conn == null) {
            return s;
        }

        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        // Every write-type flag below requires that no selected collection is protected per
        // ConnectionChecks.
        boolean safeToAffect = !ConnectionChecks.anyProtected(cil);

        s.openIntelliShell = sameConn && onlyCollections && cil.size() == 1;
        s.openCollection = sameConn && onlyCollections && cil.size() == 1;
        s.openSql = s.openCollection;
        s.aggregationEditor = s.openCollection;
        s.mapReduce = s.openCollection;
        s.valueSearch = s.openCollection;

        s.rename = safeToAffect && sameConn && onlyCollections && cil.size() == 1;
        s.duplicate = safeToAffect && sameConn && onlyCollections && cil.size() == 1;
        // openCollection already guarantees a single collection, so get(0) is that collection;
        // copyForNode also needs it to be linked.
        s.copyForNode = s.openCollection && cil.get(0).isLinked();

        s.copy = unrestricted && sameSchema && onlyCollections;
        s.copyName = unrestricted && onlyCollections;
        s.export = unrestricted && isSameConnectionSelection();

        s.importData = safeToAffect && sameConn && onlyCollections && cil.size() == 1;

        // The chained assignment gives drop and clear the same value.
        s.drop = s.clear = safeToAffect && sameConn && onlyCollections;

        s.addIndex = safeToAffect && sameConn && onlyCollections && cil.size() == 1;

        // The validator entry also needs the single collection to support validators.
        s.validator = safeToAffect && sameConn && onlyCollections &&
                cil.size() == 1 && cil.get(0).supportsValidator();

        // Like the database menu, adding a view needs a server of at least version 3.3.
        s.addView = safeToAffect && sameConn && onlyCollections &&
                cil.size() == 1 && conn.isAtLeast(ServerVersion.of(3, 3));

        s.statistics = sameConn && onlyCollections && cil.size() == 1;
        s.queryProfiler = sameConn && onlyCollections && cil.size() == 1;
        s.currentOperations = sameConn && onlyCollections && cil.size() == 1;
        s.serverInfo = sameConn && onlyCollections && cil.size() == 1;
        s.compare = sameConn && onlyCollections;
        s.reschema = sameConn && onlyCollections && cil.size() == 1;
        s.analyzeSchema = sameConn && onlyCollections && cil.size() == 1;
        s.refreshConnection = sameConn && onlyCollections && cil.size() == 1;
        s.statistics = sameConn && onlyCollections && cil.size() == 1;
        s.serverInfo = sameConn && onlyCollections && cil.size() == 1;

        s.multiple = cil.size() > 1;
        s.dataMasking = onlyCollections && sameConn;

        s.notes = onlyCollections && cil.size() == 1;

        // dataTree is true when the clipboard holds no documents, users, roles or functions;
        // indexTree when it holds collections or indexes.
        boolean dataTree = !getClipboard().hasDocuments() && !getClipboard().hasUsers() &&
                !getClipboard().hasRoles() && !getClipboard().hasFunctions();

        boolean indexTree = getClipboard().hasCollections() || getClipboard().hasIndexes();

        // paste onto a single collection, only from a clipboard holding collections or indexes
        s.paste = safeToAffect && !s.multiple && onlyCollections && dataTree && indexTree;

        return s;
    }

    /**
     * Builds the collection context menu from getCollectionsMenuState. Each open entry whose
     * ViewMode matches the default open mode gets Enter as its accelerator. The collection tab
     * entry also becomes the menu's default item whatever the mode is. Factories may return null,
     * and then that entry's accelerator step is skipped.
     */
    protected void addCollectionMenuItems(Menu m) {
        MenuState ms = getCollectionsMenuState();

        if (ms.copyForNode) {
            // A non-null result means the linked-node copy entry was added, and only then is a
            // separator placed after it.
            if (addCopyCollectionItemForNode(m, ms) != null) {
                MenuUtil.addSeparatorIfMissing(m);
            }
        }

        if (ms.openCollection) {
            ContextMenuItem cmi = addOpenCollectionTabItem(m);

            if (cmi != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.COLLECTION_VIEW) {
                    cmi.setAccelerator(SWT.CR);
                }
                m.setDefaultItem(cmi);
            }

            addCollectionCustomPageSizeItem(m);
        }

        if (ms.openIntelliShell) {
            MenuItem i = addIntelliShellItem(m, "Open Inte&lliShell");
            if (i != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.INTELLISHELL) {
                    i.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.openSql) {
            MenuItem i = addOpenSqlMenuItem(m);
            if (i != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.SQL) {
                    i.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.aggregationEditor) {
            ContextMenuItem cmi = addAggregationEditorItem(m);
            if (cmi != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.AGGREGATION_BUILDER) {
                    cmi.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.mapReduce) {
            addMapReduceItem(m);
        }

        if (ms.valueSearch) {
            addValueSearchItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        // Records whether any export, import, copy or paste entry was added, so that a single
        // separator follows that group only when it is non-empty.
        boolean ie = false;

        if (ms.export) {
            ie = true;
            // The second argument is true when only one collection is selected, which picks the
            // singular or plural wording of the label.
            addTextMenuItem(m, "&Export " + BinaryTypeNames.singularOrPlural("Collection", !ms.multiple) + "...");
        }

        if (ms.importData) {
            ie = true;
            addLabeledMenuItem(m, "&Import Data...", true);
        }

        if (ms.copy) {
            ie = true;
            addCopyCollectionItem(m, ms.multiple);
        }

        if (ms.copyName) {
            ie = true;
            addCopyNameMenuItem(m, ms);
        }

        if (ms.paste) {
            ie = true;
            addPasteCollectionsMenuItem(m);
        }

        if (ie) {
            MenuUtil.addSeparatorIfMissing(m);
        }

        addStarredItems(m, ms, false, true);

        if (ms.notes) {
            addNotesItems(m, ms, false, true);
        }

        if (ms.rename) {
            addRenameCollectionItem(m);
        }

        if (ms.duplicate) {
            // The duplicate entry is built here directly, with a QeMenuAction listener bound to
            // this controller.
            ContextMenuItem cmi = new ContextMenuItem(m, SWT.PUSH);
            cmi.setText("D&uplicate Collection");
            cmi.applyStyle();
            cmi.addSelectionListener(new QeMenuAction(this));
        }

        if (ms.clear) {
            addClearCollectionItem(m, ms);
        }

        if (ms.drop) {
            addDropCollectionItem(m, ms);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.addIndex) {
            addPlainItem(m, "Add Inde&x...");
        }

        if (ms.validator) {
            ContextMenuItem cmi = new ContextMenuItem(m, SWT.PUSH);
            cmi.setText("Add / Edit &Validator...");
            cmi.applyStyle();
            // The validator action receives this controller cast to DatabaseMenuOwner, so the
            // concrete subclass must be one or the cast throws.
            cmi.addSelectionListener(
                    new ConnectionTreeValidatorAction((DatabaseMenuOwner) this)
            );
        }

        if (ms.addView) {
            addAggregationEditorMenuItem(m, "Add Vie&w Here...", true);
        }

        // Added whatever the flags are, to open the masking and schema group that follows.
        MenuUtil.addSeparatorIfMissing(m);

        if (ms.dataMasking) {
            addDataMaskingItem(m, ms, "Collection");
        }

        if (ms.reschema) {
            addReschemaItem(m);
        }

        if (ms.analyzeSchema) {
            addAnalyzeSchemaItem(m);
        }

        if (ms.compare) {
            addCompareMenuItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.queryProfiler) {
            addQueryProfilerMenuItem(m, () -> UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        }

        if (ms.currentOperations) {
            addCurrentOperationsMenuItem(m, true);
        }

        if (ms.statistics) {
            addCollectionStatisticsItem(m);
        }

        if (ms.serverInfo) {
            addServerInfoItems(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.refreshConnection) {
            addRefreshConnectionItem(m);
        }
    }

    /**
     * Flags for a view selection. Any non-view item clears onlyViews, and the method returns
     * defaults when no view is selected. Unlike the collection builder it neither resolves a
     * connection nor returns early on a DatabaseViewNode. viewSource also needs the single view's
     * info to have a non-null source.
     */
    public MenuState getObjectMenuState() {
        MenuState s = new MenuState();
        List<ViewItem> cil = new ArrayList<ViewItem>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        boolean sameConn = allSameConnection(objs);
        boolean sameSchema = sameConn && allSameSchema(objs);
        boolean onlyViews = true;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ViewItem) {
                ViewItem vi = (ViewItem) obj;
                cil.add(vi);
            } else {
                onlyViews = false;
            }
        }

        if (cil.isEmpty()) {
            return s;
        }

        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        boolean safeToAffect = !ConnectionChecks.anyProtected(cil);

        s.openIntelliShell = sameConn && onlyViews && cil.size() == 1;
        s.openCollection = sameConn && onlyViews && cil.size() == 1;

        // openCollection already guarantees one view, so get(0) is that view.
        s.viewSource = safeToAffect && s.openCollection &&
                cil.get(0).getViewInfo().source != null;

        s.aggregationEditor = s.openCollection;
        s.openSql = s.openCollection;
        s.rename = safeToAffect && sameConn && onlyViews && cil.size() == 1;

        s.copyName = unrestricted && onlyViews;
        s.copy = unrestricted && sameSchema && onlyViews;
        s.export = unrestricted && isSameConnectionSelection();

        s.addView = safeToAffect && s.openCollection && cil.size() == 1;

        s.drop = s.clear = safeToAffect && sameConn && onlyViews;

        s.statistics = sameConn && onlyViews && cil.size() == 1;
        s.currentOperations = sameConn && onlyViews && cil.size() == 1;
        s.serverInfo = sameConn && onlyViews && cil.size() == 1;
        s.reschema = sameConn && onlyViews && cil.size() == 1;
        s.analyzeSchema = sameConn && onlyViews && cil.size() == 1;

        s.multiple = cil.size() > 1;
        s.dataMasking = onlyViews && sameConn;

        s.notes = sameConn && onlyViews && cil.size() == 1;

        return s;
    }

    /**
     * Opens IntelliShell on the node, in the active document tabs, as activating a node does when
     * nothing else applies.
     */
    protected void openInShell(Object node) {
        addToConnectionTree(node);
    }

    // The menu states and menu items below are built by the menu owner (DatabaseMenuOwner), which
    // holds the tree's menus; the actions above use them.

    public abstract MenuState buildPasteFlags();
    public abstract MenuState buildViewFlags();
    public abstract MenuState buildDatabaseWrapperFlags();
    public abstract MenuState buildBucketsFolderFlags();
    public abstract MenuState buildCollectionFlags();
    public abstract MenuState buildContainerFlags();
    public abstract MenuState buildViewsFolderFlags();
    public abstract MenuState getDatabaseMenuState();
    public abstract MenuState getScriptMenuState();
    public abstract MenuState getFunctionMenuState();
    public abstract MenuState getDocumentMenuState();
    public abstract MenuState getUserMenuState();
    public abstract MenuState getIndexMenuState();
    public abstract MenuState getRoleMenuState();
    public abstract MenuState getCollectionMenuState2();

    /**
     * Called when a ProcedureItem is activated in the tree.
     */
    protected abstract void updateFunctionList();
    protected abstract void addCopyDatabaseItem(Menu menu, MenuState state);
    protected abstract void addCopyAllItem(Menu menu, MenuState state);
    protected abstract void addCopyNameMenuItem(Menu menu, MenuState state);
    protected abstract void addPasteCollectionsMenuItem(Menu menu);
    protected abstract void addTextMenuItem(Menu menu, String text);
    protected abstract ContextMenuItem addPlainItem(Menu menu, String text);
    protected abstract void addLabeledMenuItem(Menu menu, String text, boolean enabled);
    protected abstract void addStarredItems(Menu menu, MenuState state, boolean single, boolean enabled);
    protected abstract void addNotesItems(Menu menu, MenuState state, boolean single, boolean enabled);
    protected abstract void addDropDatabaseMenuItem(Menu menu, MenuState state);
    protected abstract void addManageUsersMenuItem(Menu menu);
    /**
     * onOpen is a usage-tracking callback; the database and collection menus pass different
     * tracking calls.
     */
    protected abstract void addQueryProfilerMenuItem(Menu menu, Runnable onOpen);
    protected abstract void addServerInfoItems(Menu menu);
    protected abstract void addCompareMenuItem(Menu menu);
    protected abstract void addRefreshMenuItem(Menu menu);
    protected abstract void addRefreshConnectionItem(Menu menu);
    protected abstract void addCurrentOperationsMenuItem(Menu menu, boolean enabled);
    /**
     * May return null, so callers check the item before setting an accelerator on it.
     */
    protected abstract MenuItem addIntelliShellItem(Menu menu, String text);
    protected abstract ContextMenuItem addOpenSqlMenuItem(Menu menu);
    protected abstract void addValueSearchItem(Menu menu);
    /**
     * Its result tells the collection menu whether an entry was added and a separator should
     * follow.
     */
    protected abstract ContextMenuItem addCopyCollectionItemForNode(Menu menu, MenuState state);
    protected abstract void addCopyCollectionItem(Menu menu, boolean plural);
    protected abstract ContextMenuItem addOpenCollectionTabItem(Menu menu);
    protected abstract ContextMenuItem addOpenGridFsViewItem(Menu menu);

    /** Open Collection With Custom Page Size..., under the collection tab item. */
    protected abstract void addCollectionCustomPageSizeItem(Menu menu);
    protected abstract ContextMenuItem addAggregationEditorItem(Menu menu);
    protected abstract void addAggregationEditorMenuItem(Menu menu, String text, boolean enabled);
    protected abstract void addMapReduceItem(Menu menu);
    protected abstract void addRenameCollectionItem(Menu menu);
    protected abstract void addClearCollectionItem(Menu menu, MenuState state);
    protected abstract void addDropCollectionItem(Menu menu, MenuState state);
    protected abstract void addDataMaskingItem(Menu menu, MenuState state, String plural);
    protected abstract void addReschemaItem(Menu menu);
    protected abstract void addAnalyzeSchemaItem(Menu menu);
    /**
     * The one-argument overload is used by the collection menu and the enabled-flag overload by
     * the database menu.
     */
    protected abstract void addCollectionStatisticsItem(Menu menu);
    protected abstract void addCollectionStatisticsItem(Menu menu, boolean enabled);
    protected abstract void addDatabaseCollectionItem(Menu menu, String text, boolean enabled);
    protected abstract void addGridFsBucketItem(Menu menu, boolean enabled);
    protected abstract void addManageRolesItem(Menu menu, String label, boolean enabled);
    protected abstract void addStoredFunctionsItem(Menu menu, boolean enabled);
    protected abstract void addDatabaseStatisticsItem(Menu menu, boolean enabled);
}
