package app.eldanex.gui;

import com.mongodb.client.MongoDatabase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.collection.CollectionViewFactory;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.gridfs.GridFsTab;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.stats.AllCollectionStatsTab;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.eldanex.gui.stats.IndexPropertiesTab;
import t3.eldanex.gui.stats.ServerInfoTab;
import t3.eldanex.gui.stats.ServerStatusChartsTab;
import t3.eldanex.gui.stats.ServerStatusTab;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.BinaryTypeNames;
import t3.utils.CopyCanceledException;
import t3.utils.Identifiers;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionFailure;
import app.utils.connman.ViewDefinition;
import t3.utils.connman.socket.ConnectionPool;
import t3.utils.connman.replica.ReplicaQuery;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.DatabaseClashDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.TabLayoutData;
import t3.utils.nodes.BucketNode;
import t3.utils.nodes.CollectionInfo;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.IndexNode;
import t3.utils.nodes.ItemNode;
import t3.utils.nodes.ServerNode;
import t3.utils.nodes.ViewNode;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.properties.AppSettings;
import t3.utils.tracking.UsageTracker;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;

// Main application window: opens the statistics, server and collection tabs, and copies and drops
// databases, collections, views and buckets.
public final class AppWindow implements TabLayoutData {

	private SessionContext activeContext;

	static Shell mainShell;

	private ConnectionController appService;

	NavigatorHost navigator2;

	BaseStatsTab openAllStats() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
		// Only the first selected tree item counts; an empty or null selection opens nothing.
		if (isEmpty(selectedItems))
			return null;
		Object object = selectedItems[0].getData();
		if (object instanceof DatabaseNode) {
			DatabaseNode dbNode = (DatabaseNode) object;
			if (dbNode.isUnavailable()) return null;
			Connection3 connection = dbNode.getConnectionNode().getConnection();
			BaseStatsTab bst = AllCollectionStatsTab.create(activeContext.getClientHandle(), this, connection);
			addTab("All Stats: " + dbNode.getName(), bst);
			bst.setTitle(dbNode.getName());
			bst.refresh();
			return bst;
		}
		return null;
	}

	CurrentOpsTab openCurrentOps(ConnectionTab activeTab, Connection3 dataClient, String opid, String host) {
		final ClientHandle provider = activeTab.getClientHandle();
		if (provider == null)
			return null;

		CurrentOpsTab tab = CurrentOpsTab.create(provider, this, dataClient, opid, host);
		final AppTabItem item = activeTab.createTabItem(provider);
		item.setShowClose(true);
		item.setText("Current Operations");

		item.setControl(tab);

		activeTab.addTabItem(item);
		tab.refresh();

		UsageTracker.INSTANCE.logOpenedCurrentOps();
		return tab;
	}

	ServerInfoTab openServerInfo() {
		return openServerInfoFor(null);
	}

	ServerInfoTab openServerInfoFor(ReplicaQuery replicaQuery) {
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerInfoTab tab = ServerInfoTab.create(activeContext.getClientHandle(), this, data);
		addTab("Server Info", tab);
		tab.setTitle("admin");
		tab.refresh();
		// The listener gets the same connection and query so it can act on that connection once
		// the tab is closed.
		tab.addDisposeListener(new StageNode(this, data, replicaQuery));
		return tab;
	}

	Composite openServerStatusCharts() {
		return openServerStatusChartsFor(null);
	}

	Composite openServerStatusChartsFor(ReplicaQuery replicaQuery) {
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.SERVER_STATUS_CHARTS)) {
			return null;
		}
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerStatusChartsTab tab = ServerStatusChartsTab.create(activeContext.getClientHandle(), data);
		addTab("Server Status Charts", tab);
		tab.addDisposeListener(new ChartsDisposeListener(this, data, replicaQuery));
		return tab;
	}

	BaseStatsTab openServerStatus() {
		return openServerStatusFor(null);
	}

	BaseStatsTab openServerStatusFor(ReplicaQuery replicaQuery) {
		Connection3 data = resolveServerConnection(replicaQuery);
		ServerStatusTab chartTab = ServerStatusTab.create(activeContext.getClientHandle(), this, data);
		addTab("Server Status", chartTab);
		chartTab.setTitle("admin");
		chartTab.refresh();
		chartTab.addDisposeListener(new ConnectionDisposeListener(this, data, replicaQuery));
		return chartTab;
	}

	private Connection3 resolveServerConnection(ReplicaQuery replicaQuery) {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
		if (isEmpty(selectedItems))
			return null;
		Object object = selectedItems[0].getData();
		if (object instanceof ServerNode) {
			Connection3 data = ((ServerNode) object).getConnection();
			// With a replica query, the selected server's settings are pointed at that host and
			// port. If that connect fails, the original server connection is kept and the tab
			// shows its status.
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

	void refreshSelectedItem() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
		if (isEmpty(selectedItems))
			return;
		IndexManagerTab viewTab = openNodeTab(selectedItems[0].getData());
		if (null != viewTab) {
			viewTab.onViewDetails();
		}
	}

	BaseStatsTab createIndexProperties(Object object) {

		IndexPropertiesTab tab = null;
		if (object instanceof IndexNode) {
			IndexNode node = (IndexNode) object;
			CollectionInfo collectionInfo = node.getCollectionNode().getCollectionInfo();
			tab = openDiagramView("Index Properties: " + node.getIndexName(), collectionInfo.getConnection(),
					node.getDatabaseName(), node.getCollectionName(), node.getIndexName());
			tab.setTitle(collectionInfo.getDatabaseName());
			tab.setSubtitle(collectionInfo.getName());
			tab.refresh();
		}
		return tab;
	}

	BaseStatsTab openIndexProperties() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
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
	CollectionTab openCollectionView(Connection3 conn1, String databaseName, String collectionName) {
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.COLLECTION_TAB)) {
			return null;
		}
		int pageSize;
		// Without a connection, the default page size comes from the application settings.
		if (conn1 != null)
			pageSize = conn1.getConnectionSettings().getPageSize();
		else
			pageSize = AppSettings.instance().getPageSize();

		InputDialog inputDialog = new InputDialog(getShell(), "Collection View Page Size", "Initial Page Size:", String.valueOf(pageSize),
				new DocumentCountValidator(this));
		if (inputDialog.open() != Window.OK) {
			return null;
		}

		try {
			// The text must parse as an int above zero; any other value closes without opening a
			// tab.
			pageSize = Integer.parseInt(inputDialog.getValue());
			if (pageSize <= 0) {
				return null;
			}
		} catch (NumberFormatException e1) {
			return null;
		}

		UsageTracker.INSTANCE.logOpenedCollectionViewCustomPageSize();

		CollectionTab tab = CollectionViewFactory.create(getSessionContext(), databaseName, collectionName, conn1);
		tab.setPageSize(pageSize);
		// The first page loads on open only when the setting asks for it, whereas a view tab
		// always loads.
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
	ViewTab openViewTab(Connection3 conn1, String dbName, ViewDefinition viewDefinition) {
		if (!LicenseChecker.isAllowed(getShell(), LicenseFeature.COLLECTION_TAB)) {
			return null;
		}
		int pageSize;
		if (conn1 != null)
			pageSize = conn1.getConnectionSettings().getPageSize();
		else
			pageSize = AppSettings.instance().getPageSize();

		InputDialog inputDialog = new InputDialog(getShell(), "View Tab Page Size", "Initial Page Size:", String.valueOf(pageSize),
				new ViewPageSizeValidator(this));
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
		tab.updateOnSelect(pageSize, 0, false);
		return tab;
	}

	void openGridFsTab(Connection3 conn1, String databaseName, String bucketName) {
		if (!LicenseChecker.isEnabled(getShell(), LicenseFeature.GRIDFS_TAB)) {
			return;
		}
		UsageTracker.INSTANCE.logOpenedGridFsTab();

		GridFsTab tab = openBucketView(databaseName, bucketName, conn1);
		tab.setTitle(databaseName);
		tab.setSubtitle(bucketName);
		tab.initialize();
		tab.loadData();

	}

	void copySelectedDatabases() {
		List<DatabaseNode> selected = navigator2.getMenuOwner().getSelectedDatabases();
		if (DatabaseNode.hasNoItems(selected)) {
			return;
		}
		appService.dropDatabases(selected);
	}

	void cutSelectedNodes() {
		List nodes = navigator2.getMenuOwner().getSelectedCollections();
		appService.clearCollections(nodes);
	}

	void deleteSelectedNodes() {
		DatabaseMenuOwner menuOwner = navigator2.getMenuOwner();
		// Databases take priority: collection actions are checked only when database actions are
		// off.
		if (menuOwner.getDatabaseActions().enabled) {
			deleteDatabases();
		} else if (menuOwner.getCollectionActions().enabled) {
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
		List<CollectionInfo> nodes = new ArrayList<>();
		List<BucketNode> selectedBuckets = navigator2.getMenuOwner().getSelectedBuckets();
		for (BucketNode bucket : selectedBuckets) {
			DatabaseNode database = bucket.getDatabase();
			if (database == null)
				continue;
			// A bucket maps to its two collections, "<name>.files" and "<name>.chunks"; either one
			// is left out when the database has no info for it.
			CollectionInfo files = database.getCollectionInfo(bucket.getName() + ".files");
			CollectionInfo chunks = database.getCollectionInfo(bucket.getName() + ".chunks");
			if (files != null)
				nodes.add(files);
			if (chunks != null)
				nodes.add(chunks);
		}

		// The collections are gathered before this check, so an empty selection returns only after
		// a loop that did nothing.
		if (selectedBuckets.isEmpty()) {
			return;
		}

		// The label in the confirmation dialog comes from the first bucket's connection, while
		// each drop below uses its own bucket's connection.
		Connection3 connection = selectedBuckets.get(0).getConnection();
		if (connection == null) {
			return;
		}

		int dropQuestionResult;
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

		// Only button 0, the drop button, goes ahead; cancel or closing the dialog leaves
		// everything unchanged.
		if (dropQuestionResult != 0) {// index of Drop
			return;
		}
		selectedBuckets.forEach(bucket -> {
			Connection3 bucketConnection = bucket.getConnection();
			bucketConnection.dropBucket(bucket.getDatabaseName(), bucket.getName());
			bucket.markDropped();
		});
		// After the buckets are dropped on the server, their files and chunks collections are
		// handed on for the navigator's drop handling.
		appService.performDropCollections(nodes);
	}

	void dropIndex() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
		if (isEmpty(selectedItems))
			return;
		Object object = selectedItems[0].getData();
		if (object instanceof CollectionInfo) {
			if (((CollectionInfo) object).isReadOnly()) return;
			appService.renameCollection((CollectionInfo) object);
		}
	}

	void deleteCollection() {
		TreeItem[] selectedItems = navigator2.getMenuOwner().getSelectedItems();
		if (isEmpty(selectedItems))
			return;
		Object object = selectedItems[0].getData();
		if (object instanceof ViewNode) {
			if (((ViewNode) object).isReadOnly()) return;
			appService.dropView((ViewNode) object);
		}
	}

	private static boolean isEmpty(TreeItem[] selectedItems) {
		// Null and zero-length selections are both treated as nothing selected.
		return ((null == selectedItems) || (0 == selectedItems.length));
	}

	void copyDatabases(ConnectionNode targetConnectionNode, List<DatabaseNode> dbNodes) {
		if (targetConnectionNode == null)
			return;
		if (dbNodes == null || dbNodes.isEmpty()) return;
		// A batch with any empty database is refused as a whole, with a warning that lists every
		// empty one.
		List<DatabaseNode> skippedDbNodes = dbNodes.stream().filter(db -> db.isEmpty()).collect(Collectors.toList());
		if (!skippedDbNodes.isEmpty()) {
			warnEmptyDatabases(skippedDbNodes);
			return;
		}
		boolean targetDisconnected = !targetConnectionNode.getConnection().isConnected();
		boolean sourceDisconnected = dbNodes.stream().anyMatch(db -> !db.getConnection().isConnected());
		if (targetDisconnected || sourceDisconnected) {
			String brokenConnection = targetDisconnected ? "target" : "source";
			MessageDialogs.showError(mainShell, "Copy Database", "Failed to read from " + brokenConnection + " server.");
			getTreeWrapper().getSelectionModel().clearSelection();
			return;
		}
		// Every source name has to appear in the listing from its own connection; otherwise the
		// copy stops and names the missing ones, for example "[a, b]".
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
			Map<ExportRequest, DatabaseNode> targetMap = mapCopyTargets(dbNodes, targetConnectionNode.getConnection());
			for (Map.Entry<ExportRequest, DatabaseNode> entry : targetMap.entrySet()) {
				ExportRequest target = entry.getKey();
				DatabaseNode source = entry.getValue();
				String sourceName = source.getConnection().getConnectionSettings().getName();
				// The progress task is built lazily inside the holder, so no task is created for a
				// copy that never asks for it.
				LazyValueHolder progressHolder = new LazyValueHolder(() -> buildCopyProgress(entry, targetConnectionNode.getConnection(), sourceName));
				if (target.getFormat() == CopyMode.CREATE_NEW_TARGET) {
					copyIntoNewDatabase(targetConnectionNode, target, source, progressHolder);
				} else if (target.getFormat() == CopyMode.REPLACE_TARGET) {
					copyIntoReplacedDatabase(targetConnectionNode, target, source, progressHolder);
				} else if (target.getFormat() == CopyMode.APPEND) {
					// APPEND copies into the target node that already has the source's name.
					copyCollections(source, targetConnectionNode.getDatabaseNode(source.getName()), progressHolder);
				} else throw new Exception("Not supported CopyMode: " + target.getFormat().toLongDescription());
			}
		} catch (CopyCanceledException e) {
			// canceled by the user
		} catch (Exception e) {
			MessageDialogs.showError(mainShell, "Process failed.", e);
		}
	}

	private void copyIntoReplacedDatabase(ConnectionNode target, ExportRequest request, DatabaseNode source, LazyValueHolder progressHolder) throws Exception {
		String targetName = source.getName();
		List<DatabaseNode> databasesToDrop = Collections.singletonList(target.getDatabaseNode(targetName));
		// Blocks on the drop and then re-lists the target's names; the copy goes ahead only if the
		// target database name no longer appears there, otherwise the whole request fails.
		Boolean replaceSuccess = CompletableFuture.runAsync(() -> {
					target.getConnection().getDatabase(targetName).drop();
				})
				.thenApply(aVoid -> {
					return !target.getConnection().listCollectionNames(true).contains(targetName);
				}).join();
		if (replaceSuccess) {
			// Runs the navigator's drop for the old node on the UI thread and waits for it, so the
			// tree no longer shows the old database before the copy starts into a fresh node.
			CompletableFuture.runAsync(() -> {
				WidgetUtils.runOnUiThread(() -> {
					dropDatabases(databasesToDrop);
				});
			}).join();
		} else throw new Exception("The target database wasn't deleted.");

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
		return navigator2.getDataContext().getProgressService().createTask("Copy Database")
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
		// Both arguments are required; a null is rejected before any connection is touched.
		if (connection == null || dbNameInput == null) throw new IllegalArgumentException();
		if (connection != null && connection.isConnected()) {
			MongoDatabase newDatabase =
					CompletableFuture.supplyAsync(() -> {
						return connection.getDatabase(dbNameInput);
					}).join();
			return newDatabase.getName();
		} else throw new Exception("Currently not connected");
	}

	private Map<ExportRequest, DatabaseNode> mapCopyTargets(List<DatabaseNode> sources, Connection3 targetConnection) throws CopyCanceledException {

		boolean multiCopy = sources.size() > 1;
		boolean applyToAll = false;
		boolean applyNonClashPolicy = true;
		Map<ExportRequest, DatabaseNode> result = new HashMap<>();
		List<String> existingTargets = targetConnection.listCollectionNames(applyNonClashPolicy);
		ExportRequest settings = null;

		// Sources whose name is free on the target are always copied as new databases without a
		// dialog. Only a clashing name asks the user, unless an earlier answer had "apply to all"
		// set, in which case its mode and flag are reused.
		for (DatabaseNode source : sources) {
			if (!existingTargets.contains(source.getName())) {
				// no name clash regardless of applyToAll value; applyTo All doesn't matter yet
				result.put(new ExportRequest(this, source.getName(), CopyMode.CREATE_NEW_TARGET, false), source);
				continue;
			}
			if (!applyToAll || settings == null) {
				// Names already planned for non-clashing sources are passed to the dialog's
				// validator, so a renamed copy cannot take a name another source in this batch
				// will create.
				Set<String> nonClashedAliases = result.keySet().stream().map(ExportRequest::getName).collect(Collectors.toSet());
				Optional<ExportRequest> targetSettings = askCopyMode(targetConnection, source.getName(), source.getConnection(), multiCopy, nonClashedAliases);
				if (!targetSettings.isPresent()) {
					// An empty answer skips this one source; the remaining sources are still
					// mapped.
					continue;
				}
				// Overwritten on every dialog answer, so a later answer without "apply to all"
				// switches back to asking for each clash.
				applyToAll = targetSettings.get().isFlagSet();
				settings = targetSettings.get();
				result.put(targetSettings.get(), source);
				continue;
			}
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
		// Button 0 accepts. Only CREATE_NEW_TARGET takes the name typed in the dialog; every other
		// mode keeps the source name.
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

		// Copying a database onto the same name on the same server is refused, since source and
		// target would be one database.
		if (source.getName().equals(target.getName()) && source.getConnection().isSameAs(target.getConnection())) {
			MessageDialogs.showError(getShell(), "Copy Collections",
					"Cannot copy database '" + source.getName() + "' onto itself.");
			return;
		}

		// The callback may run off the UI thread, so every widget access after it is posted with
		// asyncExec, and a shell disposed meanwhile ends the copy silently.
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
				source.loadChildren(b -> {
					if (WidgetUtils.isTreeUsable(menuOwner.getTreeViewer().getTree()) == false) {
						menuOwner.getTreeViewer().refresh(b, true);
					}
				});

				menuOwner.getTreeViewer().refresh(source, true);

				// Collections come first, followed by items marked copyable; names from
				// getExcludedNames are handed to the copy to leave out.
				List items = new ArrayList<>();

				items.addAll(source.getCollections());
				for (ItemNode node : source.getItems()) {
					if (node.isCopyable()) {
						items.add(node);
					}
				}

				Set<String> excludedNames = source.getExcludedNames();
				startCollectionCopy(items, excludedNames, target, true, progress);

			});

		});
	}

}
