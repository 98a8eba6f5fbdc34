package app.eldanex.gui;

import com.google.common.base.Strings;
import java.util.List;
import java.util.concurrent.TimeoutException;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab2;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.profiler.ProfilerPanel;
import t3.eldanex.gui.queries.QueryManagerTab;
import t3.eldanex.gui.security.RolesTab;
import t3.eldanex.gui.security.UsersTab;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.eldanex.gui.stats.CollectionStatsTab;
import t3.eldanex.gui.stats.DatabaseStatsFactory;
import t3.eldanex.gui.validator.ValidatorDialog;
import eldanex.mongodb.app.ConnectionController;
import app.galtator.ui.GaltaTorTab;
import app.cache.secure.StoreException;
import t3.tasks.gui.TasksTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.layout.TabLayoutData;
import t3.utils.tracking.UsageTracker;
import t3.utils.tree.CollectionChildNode;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.CollectionLeafNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.DatabaseWrapperNode;
import t3.utils.tree.groups.RoleGroupNode;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;

/**
 * Main window logic for opening feature tabs (indexes, validator, users, roles, tasks, queries,
 * history, stats, profiler) from the navigator selection or the active tab.
 */
public final class AppWindow implements TabLayoutData {

	
	/**
	 * shell object
	 */
	static Shell mainShell;
	
	/**
	 * the service used for validator and preferences requests
	 */
	private ConnectionController appService;
	
	/**
	 * session and tabs layout
	 */
	private SessionContext activeContext;
	
	/**
	 * the navigator shown on the left of window
	 */
	NavigatorHost navigator2;
	
	/**
	 * if true, the active tab is not used to resolve the connection and database
	 */
	private boolean busy;
	
	
	/**
	 * Opens an index manager tab for the given tree node, or activates an existing one
	 * 
	 * @param parameter the collection node, collection child node or collection leaf node
	 *        
	 * @return the opened IndexManagerTab, or null
	 */
	IndexManagerTab openNodeTab(Object parameter) {
		// determine node details
		CollectionInfo ci;
		boolean createNode;
		String preselectCollectionInfo;

		// A collection node preselects nothing; only a child node passes its own name on so the
		// index manager selects it.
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
			return null;
		}
		String dbName = ci.getDatabaseName();
		String colName = ci.getName();
		Connection2 connection = ci.getConnection();
		// validation
		if (!connection.isConnected()) {
			if (!ensureServerVersion(getShell(), connection, "Index Management")) {
				return null;
			}
		}
		// At most one index manager per connection, database and collection: an existing tab is
		// reused instead of creating a second one.
		Pair match = findMatchingView(connection, dbName, colName);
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
		result.refreshTree(createNode ? null : preselectCollectionInfo);

		// configure
		tabItem.setText("Index Manager - " + colName);
		tabItem.setControl(result);

		// The tab is added to the context only after its control is set, so it never appears
		// empty.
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
		// The license check runs before usage tracking, so refused openings are not counted.
		if (!LicenseChecker.isFeatureAllowed(mainShell, LicenseFeature.DATA_MASKING)) {
			return false;
		}
		UsageTracker.INSTANCE.logDataMaskingOpened();
		// The tab goes into the host of the given client handle, not into the active context.
		ConnectionTab tabFolder = clientHandle.getTabHost();
		AppTabItem tabItem = tabFolder.createItem(clientHandle);
		tabItem.setShowClose(true);
		tabItem.setText("Data Masking");
		tabItem.setControl(DataMaskingTab2.create(clientHandle, tabItem, connection, collectionNames));
		tabFolder.addItem(tabItem);
       	applyTableFilter(AppWindow.getShell());
		return true;
	}
	
	
	/**
	 * Opens the index manager for the selected node and starts editing an index
	 */
	void openSelectedNodeTab() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		// With no selection nothing happens; otherwise only the first selected item is used.
		if (isEmpty(selectedItems)) {
			return;
		}

		// open tab or activate existing
		IndexManagerTab tab = openNodeTab(selectedItems[0].getData());
		if (null != tab) {
			// Runs only when a tab was opened or reused; a null tab means the node type was not
			// supported, it was hidden, or the version dialog was cancelled.
			tab.onEditIndex();
		}
	}

	/**
	 * handles opening of a tab for a collection and open wizard for creating an
	 * index
	 */
	void refreshSelectedNodeTab() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		if (isEmpty(selectedItems)) {
			return;
		}
		IndexManagerTab tab = openNodeTab(selectedItems[0].getData());

		if (null != tab) {
			// Same resolution as openSelectedNodeTab, but starts the add-index wizard instead of
			// editing.
			tab.onAddIndex();
		}
	}

	/**
	 * Opens the validator dialog for the selected collection and saves the edited validator.
	 */
	void openValidator() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		if (isEmpty(selectedItems)) {
			return;
		}
		final Object data = selectedItems[0].getData();

		// Only plain collection nodes have a validator; any other selection is ignored silently.
		if (data instanceof CollectionInfo) {
			final CollectionInfo ci = (CollectionInfo) data;
			if (ci.isHidden()) {
				return;
			}
			final String dbName = ci.getDatabaseName();
			final String collectionName = ci.getName();
			final Connection2 connection = ci.getConnection();
			if (!connection.isConnected()) {
				if (!ensureServerVersion(getShell(), connection, "Validator")) {
					return;
				}
			}

			// The shell is captured now because the callback may run after the window is closed;
			// it is checked for disposal before any dialog is shown.
			final Shell shell = getShell();
			appService.fetchValidators(connection, dbName, collectionName, info -> {
				if (!shell.isDisposed()) {
					if (info.loadError != null) {
						MessageDialogs.showError(shell, "Validator",
								"Could not read validation information", info.loadError);
					} else {
						ValidatorDialog dialog = new ValidatorDialog(shell, connection, dbName);
						dialog.setCollectionName(collectionName);
						dialog.setInfo(info);
						int returnCode = dialog.open();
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
							appService.saveValidator(connection, dbName, collectionName, dialog.getValidatorInfo(), err -> {
								if (err != null) {
									MessageDialogs.showError(shell, "Validator", "Could not add validator", err);
								}
							});
						}
						else {
							// Cancelling the dialog is tracked the same as saving without changes.
							UsageTracker.INSTANCE.logValidatorSavedNoChanges();
						}
					}
					
				}
				// The callback's result is unused, so null is returned.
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
		// With a disposed parent no dialog can be shown, so the connection stays uninitialized and
		// false is returned.
		if (WidgetUtils.isDisposed(parentForDialog)) {
			return false;
		}
		ServerVersionDialog dialog = new ServerVersionDialog(parentForDialog, dialogTitle);
		if (dialog.open() != Window.OK) {
			return false;
		}
		// The chosen version replaces any version already on the connection.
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
	UsersTab openUsersTab(Connection2 connection, String databaseName, String username) {
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.USERS_TAB)) {
			return null;
		}
		// Tracking happens before the null-connection and version checks, so attempts that fail
		// later are still counted.
		UsageTracker.INSTANCE.logOpenedUsersTab();
		if (connection == null) {
			return null;
		}
		if (!connection.isConnected()) {
			if (!ensureServerVersion(getShell(), connection, "User Management")) {
				return null;
			}
		}
		// Servers older than 3.0.0 are refused with an information dialog and no tab.
		if (!connection.isAtLeast(ServerVersion.of(3, 0, 0))) {
			MessageDialog.openInformation(getShell(), "User Management", "We are very sorry!\n\n" + LicenseChecker.getProductName() + " currently supports user management for MongoDB 3.0 and later.");
			return null;
		}

		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		tabItem.setShowClose(true);
		tabItem.setText("Users: " + databaseName);
		// The preferences are fetched here but the result is not passed to the users tab.
		appService.getPreferences();
		UsersTab result = UsersTab.create(clientHandle, this, connection, databaseName, username);
		tabItem.setControl(result);
		activeContext.addItem(tabItem);
		// The refresh runs after the tab is added, so the tab is visible while data loads.
		result.refresh();

		return result;
	}
	
	/**
	 * Uses the selected node in the navigation pane to open users tab to selected database and user.
	 * 
	 * @return same as {@link #openUsersTab(Connection2, String, String)}
	 */
	UsersTab openUsersTabForSelection() {
		final Connection2 connection;
		final String databaseName;
		String username = null;

		Connection2 resolvedConnection = null;
		String resolvedDatabaseName = null;
		// The active tab's connection and database are preferred; the navigator selection is only
		// consulted when they are missing, the name is invalid, or busy is set.
		BaseTab tab = findAggregationState(activeContext);
		if (tab != null && !busy) {
			resolvedConnection = tab.getConnection();
			resolvedDatabaseName = tab.getDatabaseName();
		}

		if (resolvedConnection == null || isInvalidName(resolvedDatabaseName)) {

			final DatabaseMenuOwner treeOwner = navigator2.getMenuOwner();
			TreeItem[] selectedItems = treeOwner.getSelection();
			
			if (isEmpty(selectedItems)) {
				MessageDialogs.showWarning(treeOwner.getTree().getShell(), "Users Tab", "Please select a database in the connection tree in the left-hand pane.");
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
			else if (treeData instanceof ConnectionGroupNode) {
				resolvedConnection = ((ConnectionGroupNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((ConnectionGroupNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
			}
			else if (treeData instanceof UserNode) {
				resolvedConnection = ((UserNode) treeData).getConnection();
				requestedDb = Strings.nullToEmpty(((UserNode) treeData).getDatabaseName());
				resolvedDatabaseName = requestedDb;
				// A user is preselected only when exactly one item is selected; with several, the
				// tab opens for the database alone.
				if (selectedItems.length == 1)
					username = ((UserNode) treeData).getName();
				else
					username = null;
			}
			else {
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
	RolesTab openRolesTab(Connection2 resolvedConnection, String resolvedDatabaseName, String resolvedRoleName) {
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
		// Roles management needs a 3.0.0 or later server, like user management.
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
		// Unlike the users tab, the roles tab receives the preferences directly.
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
	RolesTab openRolesTabForSelection() {
		final Connection2 connection;
		final String databaseName;
		// Despite its name, this holds the role name to preselect.
		String username = null;

		Connection2 resolvedConnection = null;
		String resolvedDatabaseName = null;
		BaseTab tab = findAggregationState(activeContext);
		if (tab != null && !busy) {
			resolvedConnection = tab.getConnection();
			resolvedDatabaseName = tab.getDatabaseName();
		}

		if (resolvedConnection == null || isInvalidName(resolvedDatabaseName)) {

			final DatabaseMenuOwner treeOwner = navigator2.getMenuOwner();
			TreeItem[] selectedItems = treeOwner.getSelection();
			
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
				// A role is preselected only for a single selected item.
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
			// Reserved database names are rejected, but only on the navigator path; a database
			// taken from the active tab skips this check.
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
		// A fresh client handle is made even if an existing tasks tab is then reused instead.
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
		// A host that is already gone cannot receive a tab, so null is returned.
		if (isGone(tabFolder)) {
			return null;
		}
		
		// Only one tasks tab exists at a time; an open one is activated wherever it lives,
		// regardless of the given handle.
		Pair match = findOpenViewOf(TasksTab.class);			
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
		// Only one query manager tab exists; an open one is activated and refreshed instead of
		// duplicated.
		Pair match = findOpenViewOf(QueryManagerTab.class);
		
		if (match != null) {
			AppTabItem tabItem = (AppTabItem) match.getFirst();
			tabItem.getTabFolder().setSelection(tabItem);
			WidgetUtils.activate(((QueryManagerTab) match.getSecond()).getShell());
			applyCardFilter(getSessionContext().getShell());
			
			// The refresh is deferred, and the tab may be closed before it runs, hence the
			// disposal check.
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
	void openGaltaTor(CollectionInfo ci) {
		UsageTracker.INSTANCE.logGaltaTorTreeItemClick();
		DatabaseNode databaseNode = ci.getDatabaseNode();
		Connection2 connection = ci.getConnection();
		
		// check if the tab for requested collection already exists somewhere
		List list = listViewsOfType(GaltaTorTab.class);
		if (list != null) {
			for (Pair pair : (List<Pair>) list) {
				GaltaTorTab history = (GaltaTorTab) pair.getSecond();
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
		// The tab is added only after creation succeeds; on failure the item is disposed so no
		// empty tab stays behind.
		try {
			GaltaTorTab.createTab(clientHandle, tabItem, getConnectionController(), connection, databaseNode.getName(), ci.getName());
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
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		if (isEmpty(selectedItems)) {
			return null;
		}

		Object data = selectedItems[0].getData();
		// Only collection nodes open collection stats; other selections return null.
		if (data instanceof CollectionInfo) {
			CollectionInfo colInfo = (CollectionInfo) data;
			
			if (colInfo.isHidden()) {
				return null;
			}
			DatabaseNode dbNode = colInfo.getDatabaseNode();
			Connection2 connection = colInfo.getConnection();
			
			// create
			BaseStatsTab result = CollectionStatsTab.create(activeContext.newClientHandle(), this, connection);
			// The tab is created before the names are set; refresh must come after both are set so
			// it queries the right collection.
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
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		// The selection is read before the license check but only used after it passes.
		if (!LicenseChecker.isFeatureAllowed(getShell(), LicenseFeature.QUERY_PROFILER)) {
			return null;
		}
		if (isEmpty(selectedItems)) {
			MessageDialogs.showWarning(navigator2.getMenuOwner().getTree().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
			navigator2.getMenuOwner().getTree().getShell().setFocus();
			return null;
		}
		DatabaseNode dbNode = null;
		
		Object data = selectedItems[0].getData();
		// Database, database wrapper and collection nodes all resolve to their database; anything
		// else shows a warning.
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
		if (dbNode.isHidden()) {
			return null;
		}
		Connection2 connection = dbNode.getParentNode().getConnection();
		
		
		// create
		ClientHandle clientHandle = activeContext.newClientHandle();
		AppTabItem tabItem = activeContext.createItem(clientHandle);
		// config
		tabItem.setShowClose(true);
		
		ProfilerPanel result = ProfilerPanel.create(clientHandle, connection, dbNode.getName(), tabItem);
		// Creating the panel may dispose the tab item; in that case nothing is added and null is
		// returned.
		if (WidgetUtils.isDisposed(tabItem)) {
			return null;
		}
		tabItem.setControl(result);
		// Loading starts before the tab is added to the context.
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
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelection();
		if (isEmpty(selectedItems)) {
			return null;
		}

		Object data = selectedItems[0].getData();
		DatabaseNode dbNode;
		// Same node resolution as the profiler, but unsupported nodes return null without a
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
		// The title carries the database name; refresh runs only after the database name is set.
		createTab("Stats: " + dbNode.getName(), result);
		// config
		result.setDatabaseName(dbNode.getName());
		result.refresh();
		return result;
	}
}
