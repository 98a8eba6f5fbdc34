package app.explorer.nodes;

import static app.eldanex.gui.MenuUtil.addSeparatorIfMissing;
import static t3.utils.LicenseChecker.isAllowed;
import static t3.utils.swt.WidgetUtils.runInUi;
import static t3.utils.swt.WidgetUtils.runOnUiThread;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import t3.common.license.verification.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.dialogs.NewQueryDialog;
import t3.eldanex.gui.recent.ResourceRegistry;
import app.eldanex.gui.tabs.SqlTabKind;
import app.eldanex.mongodb.app.MongoDispatch;
import app.model.CollectionRef;
import app.sharing.Resource;
import app.sharing.ConflictResolution;
import t3.k.sharing.TeamSharingApi;
import app.sharing.explorer.InvitesDialog;
import app.task.ui.TaskDialog;
import app.task.ui.TaskPresenter;
import app.ui.providers.SharingManager;
import app.sharing.explorer.access.FolderAccessDialog;
import app.sharing.explorer.quickshare.QuickShareDialog;
import t3.veltavio.connection.SqlConnection;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import app.tasks.TaskPrompts;
import t3.tasks.gui.TasksTab;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.ClientSettings;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionSource;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.lookup.ConnectionLookup;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.gui.dialogs.TextInputDialog;
import t3.utils.gui.theming.Theme;
import app.utils.query.bookmark.core.BookmarkResult;
import app.utils.query.bookmark.core.BookmarkSource;
import app.utils.query.bookmark.core.BookmarkUi;
import t3.utils.querymanager.QueryEntryPoint;
import t3.utils.querymanager.QueryFolderHelper;
import t3.eldanex.gui.support.QueryPickerDialog;
import app.utils.query.bookmark.core.QueryResourceSource;
import app.utils.query.bookmark.core.dialogs.BookmarkEditDialog;
import app.utils.query.bookmark.core.dialogs.RenameFolderDialog;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.WidgetFactory2;

/**
 * Navigator.
 * 
 * It provides a model and a view to browse through resources (connections,
 * queries and tasks) and have contextual menu options.
 * 
 * Menus are contextualized depending on the selected resource.
 */
public class NavigatorContextMenu extends ResourceTreeView {

  Menu contextMenu;

  /** Flag indicating if the workspace node is selected. */
  private boolean workspaceSelected;

  /** Selected shared folder node, set only when exactly one node is selected. */
  private ConnectionNode selectedFolder;

  /**
   * Constructor.
   */
  public NavigatorContextMenu(final AppWindow window, final Composite parentComposite, final Runnable onSelectionRunnable) {
    super(window, parentComposite, WidgetFactory2.NAVIGATOR_STYLE);

    // The border is painted on every paint event with the themed "smooth-border" color, falling
    // back to the system gray. The boolean flags select which sides are drawn.
    this.addPaintListener(e -> WidgetUtils.drawBorder(e.gc, this,
        Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));

    this.resourceTree.addSelectionListener(new RunOnSelectAdapter(this, onSelectionRunnable));
  }

  /**
   * Returns the tree model.
   */
  public TreeModel getTreeView() {
    return this.model;
  }

  /**
   * Determines whether the current selection is the workspace folder or a
   * single shared folder and updates the properties accordingly.
   */
  final void refreshSelection() {
    // Both fields are cleared before the disposed check, so a disposed tree reads as "nothing
    // selected" rather than keeping the previous selection.
    this.workspaceSelected = false;
    this.selectedFolder = null;

    if (WidgetUtils.isDisposed(this.resourceTree)) {
      return;
    }

    final TreeItem[] items = this.resourceTree.getSelection();
    // The workspace flag looks only at the first selected item. A multi-selection counts as
    // workspace-selected when its first node's root is a AccessManagerFolder, whatever the other
    // items are.
    if (items.length >= 1) {
      Object data = items[0].getData();
      if (data instanceof TreeNode2) {
        TreeNode2 node = (TreeNode2) data;
        this.workspaceSelected = node.getRootNode() instanceof AccessManagerFolder;
      }
    }
    // The folder is recorded only for exactly one selected item. With two or more items selected
    // it stays null, even when the first one is a ConnectionNode.
    if (items.length == 1) {
      Object data = items[0].getData();
      if (data instanceof ConnectionNode) {
        this.selectedFolder = (ConnectionNode) data;
      }
    }
  }

  public ConnectionNode getSelectedFolder() {
    return this.selectedFolder;
  }

  public boolean isWorkspaceSelected() {
    return this.workspaceSelected;
  }

  /**
   * Fills the context menu with the items for the given node.
   */
  @Override
  public void addNodeMenuItems(Menu menu, TreeNode2 treeNode) {
    // The menu is stored in a field before visiting, so the visitor callbacks can add items to it.
    // This must be assigned before acceptVisitor runs, or items go to the previous menu.
    this.contextMenu = menu;
    treeNode.acceptVisitor(new ExportSink(this));
  }

  /**
   * Builds the menu for the given database bookmark node.
   */
  void addBookmarkItems(final DatabaseNode node, final Menu menu) {

    // Only leaf bookmarks get "Open", and addOpenBookmarkItem makes it the default item.
    // Containers get their expansion item as default instead, through addFolderItems.
    if (!node.isContainer()) {
      // Add "Open" item
      addOpenBookmarkItem(node, menu);
    }

    // Add query management items
    if (node.isContainer()) {
      addFolderItems(node, menu);
    }
    else {
      addEditBookmarkItem(node, menu);

      // Create read-only option
      BookmarkUi.createReadOnlyMenuItem(menu, (Resource) node.getResource(), node.getIconProvider()).build();

      addSeparatorIfMissing(menu);

      if (FeatureFlags.TEAM_SHARING.isEnabled()) {
        addMenuItem(menu, String.format("&Quick Share %s", node.getIconProvider()), event -> {
          // Load the bookmark asynchronously and invoke quick share dialog
          node.loadContents()
              .thenAccept(entry -> quickShare((ConflictResolution) entry, node.getIconProvider().toString()));
        });
      }

    }

    // "Open Query Manager" is appended for both leaves and containers whenever the flag is on. It
    // comes after the separator so it stays visually apart from the per-bookmark actions.
    if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
      addSeparatorIfMissing(menu);
      addMenuItem(menu, "&Open Query Manager", event -> this.appWindow.openQueryManager());
    }
  }

  /**
   * Adds an "Edit bookmark" item to the given menu.
   */
  private void addEditBookmarkItem(final DatabaseNode node, final Menu menu) {
    addMenuItem(menu, String.format("&Edit %s", node.getIconProvider()), e -> {
      // Check if the resource exists
      if (node.getResource() == null) {
        return;
      }
      // SQL resources also require the SQL query license
      if (SqlTabKind.getKindId().equals(String.valueOf(node.getResource().getMetadata().getSpecificType()))
          && !LicenseChecker.isAllowed(this.resourceTree.getShell(), LicenseFeature.SQL_QUERY)) {
        return;
      }
      // Check license
      if (!LicenseChecker.isAllowed(AppWindow.getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
        return;
      }
      // Log usage on edit
      UsageTracker.INSTANCE.logEditBookmarkOpened(QueryResourceSource.MY_RESOURCES, BookmarkSource.QUERIES_CONTEXT_MENU);
      // Load bookmark async and open a dialog with its contents
      node.loadContents().thenAccept(savedQuery -> runInUi(() -> {
        final BookmarkEditDialog dialog = new BookmarkEditDialog(AppWindow.getShell(), savedQuery);
        // The logged result is the dialog's own result on OK, BOOKMARK_DELETED if the dialog
        // reports a deletion, and BOOKMARK_NOT_SAVED otherwise. So every close of the dialog is
        // logged exactly once.
        final BookmarkResult result =
            dialog.open() == Window.OK ? dialog.getResult() : dialog.wasDeleted() ? BookmarkResult.BOOKMARK_DELETED : BookmarkResult.BOOKMARK_NOT_SAVED;
        UsageTracker.INSTANCE.logBookmarkEdited(QueryResourceSource.MY_RESOURCES, BookmarkSource.QUERIES_CONTEXT_MENU, result);
      }));
    });
  }

  /**
   * Adds the expansion and rename items for a query folder.
   */
  void addFolderItems(final DatabaseNode node, final Menu menu) {
    // Set default menu item
    menu.setDefaultItem(createExpansionItem(node, menu));
    if (node.isEditable()) {
      addMenuItem(menu, "&Rename folder", e -> {
        // Check license
        if (!isAllowed(AppWindow.getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY))
          return;
        // The rename dialog opens inside thenAccept without runInUi, so it runs on whichever
        // thread completes the load future.
        node.loadContents()
            .thenAccept(queryFolder -> new RenameFolderDialog(AppWindow.getShell(), queryFolder).open());
      });
    }

  }

  /**
   * Adds an "Open" item to the given menu.
   */
  private void addOpenBookmarkItem(final DatabaseNode node, final Menu menu) {
    MenuItem item = addMenuItem(menu, String.format("&Open %s", node.getIconProvider()), event -> {
      // Check license
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY))
        return;
      // Load bookmark async and open a dialog with its contents
      node.loadContents().thenAccept(savedQuery -> runInUi(() -> {
        // The dialog's return code is passed to QueryResourceSource.fromOrdinal, so the values
        // open() returns must line up with that enum's ordinals.
        final int id = new QueryPickerDialog(AppWindow.getShell(), savedQuery).open();
        UsageTracker.INSTANCE.logBookmarkApplied(QueryResourceSource.fromOrdinal(id), QueryEntryPoint.MY_QUERIES_CONTEXT_MENU);
      }));
    });
    // This runs after the item is created, so "Open" becomes the default item, which is the action
    // taken on double-click or Enter.
    menu.setDefaultItem(item);
  }

  /**
   * Builds option menu for Task Manager items.
   */
  void addTaskItems(final ItemTreeNode taskItem, final Menu menu) {
    // Leaf tasks and task folders get the same rename and delete items. Only the label word
    // ("task" or "folder") differs, and only folders get an expansion default.
    if (!taskItem.isContainer()) {
      if (taskItem.getItem() instanceof ReadOnlyCheck task && task.hasTasks()) {
        addMenuItem(menu, "&Edit task...", e -> TaskDialog.edit(getShell(), task));
        addMenuItem(menu, "R&un task", e -> TaskPresenter.run(getShell(), task));
      }
      addRenameDeleteTaskItems(taskItem, "task", menu);
    }
    else {
      menu.setDefaultItem(createExpansionItem(taskItem, menu));
      addRenameDeleteTaskItems(taskItem, "folder", menu);
    }

    addSeparatorIfMissing(menu);

    addMenuItem(menu, "&Manage tasks", e -> {
      final TasksTab tasksTab = this.appWindow.openTasks();
      if (tasksTab != null) {
        // openTasksTab may return null, in which case the task is not shown.
        tasksTab.showTask(taskItem.getItem());
      }
    });
  }

  /**
   * Adds a task delete action item to the given menu.
   */
  private void addTaskActionItem(final Menu menu, final String menuLabel, final ItemTreeNode taskItem, final String errorMessage) {
    addMenuItem(menu, menuLabel, selectionEvent -> {
      if (!isAllowed(getShell(), LicenseFeature.TASKS))
        return;

      // The user must confirm before deleting. Cancelling the prompt leaves the task untouched.
      if (!TaskPrompts.confirm(List.of(taskItem.getItem()), AppWindow.getShell())) {
        return;
      }

      try {
        // Any exception from the delete is shown as an error dialog and is not propagated. The
        // menu action always completes normally.
        IdFormatter.getInstance().delete(taskItem.getItem());
      }
      catch (Exception e) {
        MessageDialogs.showError(AppWindow.getShell(), errorMessage, e);
      }
    });
  }

  /**
   * Adds rename and delete items for a task or task folder to the given menu.
   */
  private void addRenameDeleteTaskItems(final ItemTreeNode taskItem, final String itemType, final Menu menu) {
    addMenuItem(menu, "&Rename " + itemType, selectionEvent -> {
      if (!isAllowed(getShell(), LicenseFeature.TASKS))
        return;
      // Prompt the user for the new name.
      final String newTaskName = TaskPrompts.input(taskItem.getItem(), getShell());
      // A null name means the input prompt was cancelled, so nothing is renamed.
      if (newTaskName == null) {
        return;
      }

      try {
        IdFormatter.getInstance().rename(taskItem.getItem(), newTaskName);
      }
      catch (Exception e) {
        MessageDialog.openError(AppWindow.getShell(), "Failed to rename " + itemType, e.getMessage());
      }
    });

    addTaskActionItem(menu, "&Delete " + itemType, taskItem, "Failed to delete " + itemType);
  }

  /**
   * Builds option menu for SQL connection items.
   */
  void addConnectionFolderItems(final ConnectionFolderItem folder, final Menu menu) {
    // Containers get expansion plus rename, and leaves get edit. Delete is added separately for
    // any editable node, container or leaf.
    if (folder.isContainer()) {
      addRenameFolderItem(folder, menu);
    }
    else {
      addEditFolderItem(folder, menu);
    }
    
    if (folder.isEditable()) {
      addDeleteFolderItem(folder, menu);
    }

    addSeparatorIfMissing(menu);

    if (FeatureFlags.TEAM_SHARING.isEnabled()) {

      // Quick Share is only offered for single connections, never for folders.
      if (!folder.isContainer()) {
        addMenuItem(menu, "&Quick Share connection", event -> {
          // Load connection entry asynchronously and invoke quick share dialog
          folder.getConnectFuture().thenAccept(entry -> quickShare((ConflictResolution) entry, "connection"));
        });
      }

      // The separator helper skips adding a separator when one is already last, so this call is
      // harmless when Quick Share was not added.
      addSeparatorIfMissing(menu);
    }

    addMenuItem(menu, "&Manage connections", selectionEvent -> {
      // Load connection entry asynchronously and open 'Manage Connections'
      folder.getConnectFuture()
          .thenAccept(clientSettings -> runInUi(() -> getMongoApp().openSqlEditorWith((SqlConnection) clientSettings)));
    });

    if (folder.isEditable()) {
      addMenuItem(menu, "&Create new connection", selectionEvent -> {
        // Load connection entry asynchronously and open 'Create new Connection' dialog
        folder.getConnectFuture()
            .thenAccept(clientSettings -> runInUi(() -> getMongoApp().openSqlEditorFor((SqlConnection) clientSettings)));
      });
    }

  }

  /**
   * Adds an 'Delete' menu item
   */
  private void addDeleteFolderItem(ConnectionFolderItem folder, Menu menu) {
    addMenuItem(menu, "&Delete", event -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.SQL_IMPORT))
        return;

      folder.getConnectFuture().thenAccept(entry -> runInUi(() -> {
        // The dialog is parented to the main shell when it is active, and otherwise to this view's
        // shell, so it appears in front of the window the user is working in.
        Shell shell = AppWindow.getInstance().getNavigator().isMainShellActive() ? AppWindow.getShell() : getShell();
        // The list is wrapped in a new ArrayList because List.of is immutable, which keeps the
        // call working if deleteConnections modifies its argument.
        SqlConnectionManager.getInstance().deleteConnections(new ArrayList<>(List.of((ClientSettings) entry)), shell);
      }));
    });
  }

  /**
   * Adds an 'Edit' menu item
   */
  private void addEditFolderItem(ConnectionFolderItem item, Menu menu) {
    addMenuItem(menu, "&Edit", event -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.SQL_IMPORT))
        return;

      SqlConnectionManager connectionMgr = SqlConnectionManager.getInstance();
      // The key must be a UUID string, or UUID.fromString throws IllegalArgumentException inside
      // the selection handler.
      connectionMgr.editConnection(UUID.fromString(item.getKey()), connectionMgr.getDefaultTarget());
    });
  }

  /**
   * Adds the expansion item and a 'Rename' menu item to the given menu.
   */
  private void addRenameFolderItem(ConnectionFolderItem folder, Menu menu) {
    menu.setDefaultItem(createExpansionItem(folder, menu));

    // 'Rename' is only offered for editable folders
    if (folder.isEditable()) {
      addMenuItem(menu, "&Rename", event -> {
        if (!isAllowed(AppWindow.getShell(), LicenseFeature.SQL_IMPORT))
          return;

        folder.getConnectFuture().thenAccept(entry -> runInUi(() -> {
          // Prompt new name
          SqlConnectionManager sqlConnMgr = SqlConnectionManager.getInstance();
          sqlConnMgr.renameConnection((ClientSettings) entry, sqlConnMgr.getLookup().getAll());
        }));
      });
    }
  }

  /**
   * Builds option menu for MongoDB connection items.
   */
  void addConnectionItems(final ConnectionItem connectionItem, final Menu menu) {
    if (connectionItem.isContainer()) {
      addRenameConnectionItem(connectionItem, menu);
    }
    else {
      addConnectItems(connectionItem, menu);
    }
    if (connectionItem.isEditable()) {
      addDeleteConnectionItem(connectionItem, menu);
    }

    addQuickShareItem(connectionItem, menu);

    if (connectionItem.isEditable()) {
      addSeparatorIfMissing(menu);

      addMenuItem(menu, "&Create new connection", selectionEvent -> {
        connectionItem.getConnectFuture().thenAccept(
            entry -> runInUi(() -> getMongoApp().connectInteractive(false, true, (ConnectionInfo) entry, false)));
      });
    }

    addMenuItem(menu, "&Manage connections", selectionEvent -> {
      connectionItem.getConnectFuture().thenAccept(
          entry -> runInUi(() -> getMongoApp().connectInteractive(true, false, (ConnectionInfo) entry, true)));
    });

  }

  private void addQuickShareItem(final ConnectionItem connectionItem, final Menu menu) {
    // Unlike the SQL variant, Quick Share here also requires the connection to be editable.
    if (FeatureFlags.TEAM_SHARING.isEnabled() && connectionItem.isEditable() && !connectionItem.isContainer()) {
      addSeparatorIfMissing(menu);

      addMenuItem(menu, "&Quick Share connection", event -> {
        // Load connection entry asynchronously and invoke quick share dialog
        connectionItem.getConnectFuture().thenAccept(entry -> quickShare((ConflictResolution) entry, "connection"));
      });
    }
  }

  /**
   * Adds a 'Delete' menu item for a MongoDB connection.
   */
  private void addDeleteConnectionItem(final ConnectionItem connectionItem, final Menu menu) {
    addMenuItem(menu, "&Delete", selectionEvent -> {
      connectionItem.getConnectFuture().thenAccept(entry -> runInUi(() -> {
        Shell shell = AppWindow.getInstance().getNavigator().isMainShellActive() ? AppWindow.getShell() : getShell();
        ConnectionManager.getInstance().deleteConnections(new ArrayList<>(List.of((ClientSettings) entry)), shell);
      }));
    });
  }

  /**
   * Adds the 'Connect' item and, for editable connections, the 'Edit' item.
   */
  private void addConnectItems(final ConnectionItem connectionItem, final Menu menu) {
    MenuItem connectItem = addMenuItem(menu, "&Connect", selectionEvent -> connectionItem.getConnectFuture().thenAccept(entry -> {
      runInUi(() -> {
        // The entry future can complete with null. In that case Connect silently does nothing and
        // nothing is logged.
        if (entry == null) // Skip if connection failed to load
          return;
        UsageTracker.INSTANCE.logOpenedConnectionFromMyConnectionResources();
        getMongoApp().connect((ConnectionInfo) entry, AppWindow.getInstance().getProgressTask(), null, ConnectionSource.MY_RESOURCES);
      });
    }));
    // Make connect item default
    menu.setDefaultItem(connectItem);

    // Conditionally build edit option
    if (connectionItem.isEditable()) {
      addMenuItem(menu, "&Edit", selectionEvent -> {
        ConnectionManager nosqlConnMgr = ConnectionManager.getInstance();
        // The same UUID key rule applies here: a non-UUID key throws when the item is selected.
        nosqlConnMgr.editConnection(UUID.fromString(connectionItem.getKey()), nosqlConnMgr.getDefaultTarget());
      });
    }
  }

  /**
   * Adds the expansion item and, for editable folders, the 'Rename' item.
   */
  private void addRenameConnectionItem(final ConnectionItem connectionItem, final Menu menu) {
    menu.setDefaultItem(createExpansionItem(connectionItem, menu));
    
    // 'Rename' is only offered for editable connections
    if (connectionItem.isEditable()) {
      addMenuItem(menu, "&Rename", selectionEvent -> {
        connectionItem.getConnectFuture().thenAccept(entry -> {
          runInUi(() -> {
            // Prompt new name
            ConnectionManager nosqlConnMgr = ConnectionManager.getInstance();
            nosqlConnMgr.renameConnection((ClientSettings) entry,
                nosqlConnMgr.getLookup().getAll());
          });
        });
      });
    }
  }

  /**
   * Builds option menu for Query Manager items.
   */
  void addQueryFolderItems(final QueriesFolder queryFolder, final Menu menu) {
    // Enables default item which expands folder
    menu.setDefaultItem(createExpansionItem(queryFolder, menu));

    // Conditionally build new query option
    if (queryFolder.isEditable()) {
      // The cast assumes a query folder's root node is always a ConnectionFolder. Any other root
      // type throws ClassCastException when the item is selected.
      addMenuItem(menu, "&Create new query", selectionEvent -> createNewQuery((ConnectionFolder) queryFolder.getRootNode()));
    }

    addSeparatorIfMissing(menu);

    if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
      addMenuItem(menu, "&Open Query Manager", selectionEvent -> this.appWindow.openQueryManager());
    }
  }

  /**
   * Builds option menu for task folders.
   */
  void addTaskFolderItems(final TaskFolderNode taskFolderNode, final Menu menu) {
    // Enables default item which expands folder
    menu.setDefaultItem(createExpansionItem(taskFolderNode, menu));

    // Conditionally build new task option
    if (taskFolderNode.isEditable()) {
      addMenuItem(menu, "&Create new task", selectionEvent -> AppWindow.showDialog(AppWindow.getShell()));
    }
    addSeparatorIfMissing(menu);

    addMenuItem(menu, "&Manage tasks", selectionEvent -> this.appWindow.openTasks());
  }

  /**
   * Builds option menu for shared connection nodes, for MongoDB or SQL
   * connections.
   */
  void addSharedItems(final SharedItem sharedItem, final Menu menu) {
    menu.setDefaultItem(createExpansionItem(sharedItem, menu));

    // MongoNode items use the NoSQL connection manager and dialogs. All other shared items are
    // treated as SQL, and the casts at 582 and 583 depend on that.
    boolean isMongoKind = sharedItem instanceof MongoNode;

    ConnectionLookup lookup = isMongoKind ? ConnectionManager.getInstance().getLookup() : SqlConnectionManager.getInstance().getLookup();

    // The lookup tries the closest context first: a shared folder parent, then a collection
    // parent, then the manager's default connection.
    Supplier<ClientSettings> connLookup = () -> {
      TreeNode2 parentNode = sharedItem.getParent();
      if (parentNode instanceof ConnectionNode) {
        return lookup.forFolder(((ConnectionNode) parentNode).getSharedFolder());
      }
      if (parentNode instanceof CollectionRef) {
        return lookup.forItem((CollectionRef) parentNode);
      }
      return lookup.getDefault();
    };

    Consumer<ClientSettings> createConnectionAction;
    Consumer<ClientSettings> manageConnectionAction;

    if (isMongoKind) {
      createConnectionAction = (entry) -> getMongoApp().connectInteractive(false, true, (Connection3) entry, false);
      manageConnectionAction = (entry) -> getMongoApp().connectInteractive(true, false, (Connection3) entry, true);
    }
    else {
      createConnectionAction = (entry) -> getMongoApp().openSqlEditorFor((SqlConnection) entry);
      manageConnectionAction = (entry) -> getMongoApp().openSqlEditorWith((SqlConnection) entry);
    }

    // The entry is resolved once, while the menu is being built, not when an item is selected.
    // Both actions reuse that snapshot even if connections change before the click.
    ClientSettings entry = connLookup.get();

    if (sharedItem.isEditable()) {
      addMenuItem(menu, "&Create new connection", selectionEvent -> createConnectionAction.accept(entry));
    }

    addSeparatorIfMissing(menu);

    addMenuItem(menu, "&Manage connections", selectionEvent -> manageConnectionAction.accept(entry));
  }

  /**
   * Builds option menu for shared folders.
   */
  void addSharedFolderItems(final ConnectionNode connectionNode, final Menu menu) {
    // Enables default item which expands folder
    menu.setDefaultItem(createExpansionItem(connectionNode, menu));

    // Conditionally build rename shared folder option
    if (connectionNode.isAdministrator()) {
      addMenuItem(menu, "&Rename shared folder", selectionEvent -> {
        renameSharedFolder(connectionNode);
      });
    }

    // Everyone can open the access dialog. Only the label changes with administrator rights.
    addMenuItem(menu, connectionNode.isAdministrator() ? "&Manage access and invite members" : "View folder access",
        selectionEvent -> {
          openFolderAccess(connectionNode);
        });

    addSeparatorIfMissing(menu);

    // Conditionally build delete shared folder option
    if (connectionNode.isAdministrator()) {
      addDeleteSharedFolderItem(connectionNode, menu);
    }

    addMenuItem(menu, "&Leave folder", selectionEvent -> {
      final boolean answer = MessageDialogs.confirm(AppWindow.getShell(), "Leave folder",
          "Are you sure you want to leave the folder \"" + connectionNode.getName() + "\"?");
      if (!answer) {
        return;
      }
      // The folder id is sent as its hex string form, and the same form is used by the delete and
      // rename calls.
      String uuid = connectionNode.getSharedFolder().getId().toHexString();
      // The unsubscribe runs off the UI thread. Only a failure comes back to the UI thread,
      // through runOnUiThread, to show a message. Success shows nothing.
      CompletableFuture.supplyAsync(() -> TeamSharingApi.unsubscribeFolder(uuid))
          .thenAccept((success) -> {
            if (!success) {
              runOnUiThread(AppWindow.getShell(), () -> MessageDialogs.showMessage(AppWindow.getShell(), //
                  "Leaving failed",
                  "Folder could not be left. Are you the only administrator of this folder?"));
            }
          });
    });

  }

  private void addDeleteSharedFolderItem(ConnectionNode connectionNode, Menu menu) {
    addMenuItem(menu, "&Delete folder for everyone", selectionEvent -> {
      final boolean answer = MessageDialogs.confirm(AppWindow.getShell(), "Delete folder",
          "Are you sure you want to permanently delete the folder \"" + connectionNode.getName()
              + "\" for everyone?");
      if (!answer) {
        return;
      }

      String uuid = connectionNode.getSharedFolder().getId().toHexString();
      // The deletion runs asynchronously like leave. A false result is reported on the UI thread,
      // and success shows no message.
      CompletableFuture.supplyAsync(() -> TeamSharingApi.deleteFolder(uuid))
          .thenAccept((success) -> {
            if (!success)
              runOnUiThread(AppWindow.getShell(), () -> MessageDialogs
                  .showMessage(AppWindow.getShell(), "Deletion failed",
                      "Folder could not be deleted. Are you not an administrator of this folder?"));
          });
    });
  }

  /**
   * Opens the access dialog of the given shared folder.
   */
  public void openFolderAccess(ConnectionNode connectionNode) {
    // Accepts null and does nothing, so callers may pass getSelectedFolder() directly.
    if (connectionNode == null) {
      return;
    }
    FolderAccessDialog dlg = new FolderAccessDialog(connectionNode.getSharedFolder());
    dlg.open();

  }

  /**
   * Adds the review, accept and decline items for a shared folder invitation.
   */
  void addInviteItems(Menu menu, SharedFolderInvitationNode invitationNode) {
    addMenuItem(menu, "Review invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      invitationNode.showInvitationDetails();
    });

    addSeparatorIfMissing(menu);

    addMenuItem(menu, "Accept invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      invitationNode.acceptInvitation();
    });

    addMenuItem(menu, "Decline invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      invitationNode.declineInvitation();
    });

  }

  void addInviteActions(Menu menu, ResourceNode node) {
    addMenuItem(menu, "Review invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      node.showQuickShareDetails();
    });

    addSeparatorIfMissing(menu);

    addMenuItem(menu, "Accept invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      node.acceptQuickShare();
    });

    addMenuItem(menu, "Decline invite", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      node.declineQuickShare();
    });
  }

  final void addDeclineAllItem(Menu menu) {
    addMenuItem(menu, "Decline all invites", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      SharingManager.INSTANCE.declineAllQuickShareInvitations();
    });
  }

  final void addAllInvitesItems(Menu menu) {
    addMenuItem(menu, "Review invites", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      new InvitesDialog(AppWindow.getShell()).open();
    });

    addSeparatorIfMissing(menu);

    addMenuItem(menu, "Accept all invites", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      SharingManager.INSTANCE.acceptAllSharedFolderInvitations();
    });

    addMenuItem(menu, "Decline all invites", selectionEvent -> {
      if (!isAllowed(AppWindow.getShell(), LicenseFeature.TEAM_SHARING))
        return;
      SharingManager.INSTANCE.declineAllSharedFolderInvitations();
    });
  }

  /**
   * Opens the quick share dialog for the given resource.
   */
  public void quickShare(ConflictResolution resource, String resourceType) {
    Shell shell = AppWindow.getShell();

    if (!isAllowed(shell, LicenseFeature.TEAM_SHARING))
      return;

    // The dialog only opens when showIfUnverified returns true. On false, the Team Sharing message
    // is shown only when the user is not authenticated, so an unverified but authenticated user
    // sees nothing more here.
    if (EmailVerificationDialog.showIfUnverified(shell, "Quick Share " + resourceType,
        "Quick Share a " + resourceType, "quick share resource")) {
      // quickShare can be called from a future's completion thread, so the dialog is sent to the
      // shell's UI thread.
      WidgetUtils.runOnUiThread(shell, ((Runnable) () -> new QuickShareDialog(AppWindow.getShell(), resource).open()));
    }
    else if (!TeamSharingApi.isAuthenticated()) {
      MessageDialogs.showError(shell,
          "Team Sharing not available",
          "Team Sharing is currently only available to users of account-based licenses. Please sign in to a Contoso Account which has a license associated with it.");
    }
  }

  /**
   * Prompts for a new name and renames the given shared folder.
   */
  private void renameSharedFolder(ConnectionNode connectionNode) {
    TextInputDialog dlg = new TextInputDialog(AppWindow.getShell(), "Rename shared folder",
        "Type the new name for the shared folder", connectionNode.getSharedFolder().getName(),
        QueryFolderHelper.nameValidator(), true);
    if (dlg.open() == Window.OK) {
      // The lambda cannot assign a local variable, so the outcome is held in an AtomicBoolean. A
      // null result from renameFolder counts as failure.
      final AtomicBoolean success = new AtomicBoolean(true);
      // Run the rename while showing a busy cursor
      BusyIndicator.showWhile(AppWindow.getShell().getDisplay(), () -> {
        // runBlocking is wrapped in showWhile, so the UI shows a busy cursor while waiting for the
        // server.
        MongoDispatch.runBlocking(() -> {
          if (TeamSharingApi.renameFolder(
              connectionNode.getSharedFolder().getId().toHexString(), dlg.getValue()) == null) {
            success.set(false);
            return;
          }
          success.set(true);
        });
      });

      if (!success.get()) {
        // The error message reads the folder name again, so it shows the name held by the shared
        // folder object, not the requested new name.
        MessageDialogs.showError(AppWindow.getShell(), "Renaming Folder Failed",
            "The folder \"" + connectionNode.getSharedFolder().getName()
                + "\" could not be renamed.");
      }
    }
  }


  /**
   * Opens the new query dialog for the given folder.
   */
  private void createNewQuery(final ConnectionFolder targetFolder) {
    // Check license
    if (!isAllowed(AppWindow.getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY))
      return;

    // Only local folders and shared ConnectionNode folders have a target. For any other folder
    // type the resource stays null and no dialog opens.
    Resource targetResource = null;
    if (targetFolder instanceof LocalResourcesFolder) {
      targetResource = ResourceRegistry.getRoot().getResource();
    }
    else {
      if (targetFolder instanceof ConnectionNode) {
        targetResource = ResourceRegistry.getNodeFor(((ConnectionNode) targetFolder).getSharedFolder()).getResource();
      }
    }

    // Requires a valid provider to be created
    if (targetResource != null) {

      final NewQueryDialog dialog = new NewQueryDialog(AppWindow.getShell(), targetResource);

      // The dialog is opened through the supplier, so logBookmarkAdded decides when it opens. The
      // supplier reports true only when the dialog closes with OK.
      UsageTracker.INSTANCE.logBookmarkAdded(QueryResourceSource.MY_RESOURCES, BookmarkSource.NEW_QUERY_CONTEXT_MENU,
          () -> Window.OK == dialog.open());
    }

  }

  @Override
  public void setBackground(final Color color) {
    super.setBackground(color);
    // The tree is a separate child widget, so it does not inherit the composite's background. It
    // is set explicitly to keep the two matching.
    this.resourceTree.setBackground(color);
  }
}
