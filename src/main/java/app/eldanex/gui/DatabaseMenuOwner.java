package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.listeners.ConnectionTreeListener;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import t3.utils.DragConstants;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection2;
import t3.utils.gui.ErrorTip;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.layout.TabRegistry;
import t3.utils.nodes.BucketItem;
import t3.utils.nodes.CollectionInfo;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionNode2;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.DatabaseViewNode;
import t3.utils.nodes.IndexCopyRequest;
import t3.utils.nodes.IndexesFolder;
import t3.utils.nodes.ProcedureItem;
import t3.utils.nodes.SystemCollectionItem;
import t3.utils.nodes.TreeActionBase;
import t3.utils.nodes.ViewItem;
import t3.utils.nodes.folders.BucketsFolder;
import t3.utils.nodes.folders.DatabaseWrapperNode;
import t3.utils.nodes.folders.FunctionsFolder;
import t3.utils.nodes.folders.SystemCollectionsFolder;
import t3.utils.nodes.folders.ViewsFolder;
import t3.utils.properties.AppSettings;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.tabs.TabFolderBinder;
import t3.utils.widgets.TreeUtils;
import t3.utils.swt.WidgetUtils;

public final class DatabaseMenuOwner extends TreeActionBase implements TabLayoutData {

	final AppWindow appWindow;

	private SelectedItemsSummary clipboard = new SelectedItemsSummary();

	private ConnectionNode2 hoveredItem = null;
	ErrorTip statsPopup = null;

	private final String edition = AppSettings.getInstance().get(ExperimentGroup.GlobalToolbar);

	/**
	 * Dark mode picks one icon on every platform; otherwise the macOS or the Windows variant is
	 * used. The bounds are read once, so the icon is assumed not to change while the tree exists.
	 */
	Image annotationIcon = IconRegistry2.getIcon(ThemeManager.DarkModeCheck.isDarkMode() ? IconKey.ElementAnnotation : Platform.isMac() ? IconKey.ElementAnnotationMac : IconKey.ElementAnnotationWin);
	Rectangle annotationBounds = annotationIcon.getBounds();

	private Set selectedConnections = new LinkedHashSet<>();
	private Set openedConnections = new LinkedHashSet<>();
	private Set eventViews = new LinkedHashSet<>();
	private final Set nodeViews = new LinkedHashSet<>();
	private final String connectionTreeId = "connectionTree";
	private static final String TREE_STATE_ID = "OpenConnectionsTree";

	/**
	 * An instance already found for this tab descriptor is returned as is. Only a newly
	 * constructed one is initialized.
	 */
	public static DatabaseMenuOwner getOrCreate(Composite parent, AppWindow appWindow) {
		BaseTabDescriptor tabDescriptor = TabRegistry.getInstance().getDescriptor("OpenConnectionsTree");
		StateStore param = new StateStore("parent", parent, "appWindow", appWindow);
		DatabaseMenuOwner treeBrowser = (DatabaseMenuOwner) TabLayoutData.find(DatabaseMenuOwner.class, tabDescriptor, param);
		if (treeBrowser == null) {
			treeBrowser = new DatabaseMenuOwner(parent, appWindow);
			treeBrowser.initialize();
		}
		return treeBrowser;
	}

	private DatabaseMenuOwner(Composite parentComposite, AppWindow appWindow) {
		super(parentComposite);

		tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");

		this.appWindow = appWindow;

		ShortcutTable acc = createActionBindings();
		KeyListeners.attach(tree, acc);

		tree.addTreeListener(new TreeExpandListener(this));
		tree.addMouseListener(new MouseClickListener(this));

		tree.addFocusListener(new FocusHandler(this));
		tree.addSelectionListener(new SelectionHandler(this));
		tree.addMouseTrackListener(new MouseTrackHandler(this));
		// Closes the popup as soon as the pointer leaves the hovered element, including moving
		// onto empty space where the data is null. The comparison is by identity.
		tree.addMouseMoveListener(event -> {
			TreeItem ti = tree.getItem(new Point(event.x, event.y));
			Object el = ti == null ? null : ti.getData();
			if (hoveredItem != el) {
				closeStatsPopup();
			}
		});

		// Dragged items are exported as plain text only.
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		viewer.addDragSupport(operations, transferTypes, new DragSourceHandler(this, DragConstants.TREE_ITEMS, this::getSelectedItems));
		// Draw the annotation icon after the label of items that carry extra info
		tree.addListener(SWT.PaintItem, event -> {
			Object treeDataObject = event.item.getData();
			if (treeDataObject instanceof ConnectionNode2) {
				ConnectionNode2 node = (ConnectionNode2) treeDataObject;
				if (node.getStatsInfo() != null) {
					// Places the icon just past the label, with an extra 15 pixels on Linux.
					int x = event.x + event.width + (Platform.isLinux() ? 15 : 0);
					// Centres the icon vertically, e.g. a row height of 20 and an icon height of
					// 16 give an offset of 2. Math.max keeps a taller icon from starting above the
					// row.
					int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
					event.gc.drawImage(annotationIcon, x, y);
				}
			}
		});
		// On macOS, scrolling closes the popup and repaints the tree
		if (Platform.isMac()) {
			ScrollBar verticalBar = tree.getVerticalBar();
			if (verticalBar != null) {
				verticalBar.addListener(SWT.Selection, this::refreshOnScroll);
			}
			ScrollBar horizontalBar = tree.getHorizontalBar();
			if (horizontalBar != null) {
				horizontalBar.addListener(SWT.Selection, this::refreshOnScroll);
			}
			tree.addListener(SWT.MouseVerticalWheel, this::refreshOnScroll);
		}

		appWindow.enableDefaultActions();
		TabFolderBinder.bind(tree);
	}

	/**
	 * The popup is anchored at fixed display coordinates taken when it opened. After a scroll it
	 * would point at the wrong row, so it is closed and the tree repainted.
	 */
	private void refreshOnScroll(Event event) {
		closeStatsPopup();
		tree.redraw();
	}

	private ShortcutTable createActionBindings() {
		ShortcutTable acc = new ShortcutTable();

		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_DROP)
				.when(() -> getSelectedObject() instanceof CollectionInfo && getCollectionsMenuState().canDrop)
				.onInvoke(appWindow::deleteCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_DROP)
				.when(() -> getSelectedObject() instanceof ViewItem && getObjectMenuState().canDrop)
				.onInvoke(appWindow::deleteDatabases);
		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_DROP)
				.when(() -> getSelectedObject() instanceof DatabaseNode && getCollectionMenuState().canDrop)
				.onInvoke(appWindow::copySelectedDatabases);
		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_DROP)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().canDrop)
				.onInvoke(appWindow::processSelected);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_DROP)
				.when(() -> getSelectedObject() instanceof BucketItem && buildCollectionFlags().canDrop)
				.onInvoke(appWindow::dropBuckets);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_CLEAR).onInvoke(this::clearCollection);

		acc.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_ALL).onInvoke(this::disconnectSelected);

		// Runs only the first applicable action in the order connect, reload, refresh, reopen.
		// Nothing happens if none applies.
		acc.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM).onInvoke(() -> {
			MenuState menuState = getMenuState();
			if (menuState.canConnect) {
				connectSelected();
			} else if (menuState.canReload) {
				reloadSelected();
			} else if (menuState.canRefresh) {
				refreshSelected();
			} else if (menuState.canReopen) {
				reopenSelected();
			}
		});

		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES)
				.when(() -> getSelectedObject() instanceof DatabaseNode && getCollectionMenuState().canCopyDatabases)
				.onInvoke(this::copyDatabases);
		// Several bindings share one action id. Each guard tests a different selection type, which
		// decides which handler applies to the current selection.
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof DatabaseWrapperNode && getCollectionsFolderMenuState().canCopy)
				.onInvoke(this::copyCollectionFolder);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_COPY)
				.when(() -> getSelectedObject() instanceof BucketsFolder && getBucketsFolderMenuState().canCopy)
				.onInvoke(this::copyBucketFolder);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof ViewsFolder && getViewsFolderMenuState().canCopy)
				.onInvoke(this::copyViewFolder);

		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof SystemCollectionItem && buildViewFlags().canCopy)
				.onInvoke(this::copySystemCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof CollectionInfo && getCollectionsMenuState().canCopy)
				.onInvoke(this::copyCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof ViewItem && getObjectMenuState().canCopy)
				.onInvoke(this::copyViews);
		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_COPY)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().canCopy)
				.onInvoke(this::copyIndexes);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_COPY)
				.when(() -> getSelectedObject() instanceof BucketItem && buildCollectionFlags().canCopy)
				.onInvoke(this::copyBuckets);
		acc.bindingFor(ActionIds.CONNECTION_TREE_COPY_NAME).onInvoke(this::copyNames);

		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES).onInvoke(this::pasteItems);

		acc.bindingFor(ActionIds.CONNECTION_TREE_DISCONNECT).onInvoke(this::refreshAll);

		acc.bindingFor(ActionIds.GENERAL_EXPAND).onInvoke(() -> TreeUtils.expand(viewer, false));
		acc.bindingFor(ActionIds.GENERAL_EXPAND_RECURSIVELY).onInvoke(() -> TreeUtils.expand(viewer, true));
		acc.bindingFor(ActionIds.GENERAL_COLLAPSE).onInvoke(() -> TreeUtils.collapse(viewer, false));
		acc.bindingFor(ActionIds.GENERAL_COLLAPSE_RECURSIVELY).onInvoke(() -> TreeUtils.collapse(viewer, true));

		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_EDIT)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().canEdit)
				.onInvoke(appWindow::openSelectedNodeTab);

		return acc;
	}

	/**
	 * Adds the listener to both eventViews and nodeViews. unregisterNode removes it from both, so
	 * the two sets must be kept paired. The sets keep insertion order and ignore duplicates.
	 */
	public void registerNode(ConnectionTreeListener listener) {
		eventViews.add(listener);
		this.nodeViews.add(listener);
	}

	public void addSelectedConnection(ConnectionTreeListener node) {
		selectedConnections.add(node);
	}

	public void addOpenedConnection(ConnectionTreeListener node) {
		openedConnections.add(node);
	}

	public void removeSelectedConnection(ConnectionTreeListener node) {
		selectedConnections.remove(node);
	}

	public void removeOpenedConnection(ConnectionTreeListener node) {
		openedConnections.remove(node);
	}

	public void unregisterNode(ConnectionTreeListener listener) {
		eventViews.remove(listener);
		this.nodeViews.remove(listener);
	}

	/**
	 * Reads the same "parent" and "appWindow" keys that getOrCreate stores, so the key names must
	 * stay in step.
	 */
	private DatabaseMenuOwner(SavedState state, StateStore p1) {
		this((Composite) p1.getParam("parent"), (AppWindow) p1.getParam("appWindow"));
		restoreState(state);
	}

	/**
	 * Every element must be a DatabaseViewNode or the cast fails. An empty list gives false.
	 */
	static boolean anyMatches(List list) {
		for (Object view : list) {
			if (((DatabaseViewNode) view).isFlagged()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A disabled or empty menu gets no default item; otherwise the first item becomes the default.
	 */
	private static void setDefaultMenuItem(Menu menu) {
		if (WidgetUtils.isDisabled(menu)) {
			return;
		}
		if (menu.getItemCount() == 0) {
			return;
		}
		menu.setDefaultItem(menu.getItem(0));
	}

	public void refreshView(boolean hasFocus) {
		viewer.refresh();

		if (hasFocus) {
			viewer.getTree().setFocus();
		}
		runDefaultAction();
		refreshToolbar();
	}

	/**
	 * Opens at most one stats popup. Hovering the same element again does nothing, and any other
	 * element closes the current popup first. Only ConnectionNode2 items whose hasStats() is true
	 * get a popup.
	 */
	private void showStatsPopup(MouseEvent e) {
		TreeItem ti = tree.getItem(new Point(e.x, e.y));
		if (ti == null) {
			if (hoveredItem != null) {
				closeStatsPopup();
			}
			return;
		}
		Object el = ti.getData();
		if (hoveredItem == el) {
			return;
		}
		closeStatsPopup();
		if (!(el instanceof ConnectionNode2)) {
			return;
		}
		ConnectionNode2 node = (ConnectionNode2) el;
		if (node.hasStats()) {
			Control focusControl = tree.getDisplay().getFocusControl();
			hoveredItem = node;
			// The close callback clears both hoveredItem and statsPopup, so a closed popup is
			// never mistaken for the current one.
			statsPopup = new ErrorTip(tree.toDisplay(e.x, e.y), tree.getShell(), tree, () -> loadStats(true), () -> {
				hoveredItem = null;
				statsPopup = null;
			}, true, true, null);
			statsPopup.setText("Retrieving stats ...");
			statsPopup.setVisible(true);
			loadStats(false);
			// On Linux, focus is handed back to the control that had it before the popup opened.
			if (Platform.isLinux() && focusControl != null) {
				WidgetUtils.runWithFocus(focusControl, (Runnable) focusControl::setFocus);
			}
		}
	}

	private void loadStats(boolean force) {
		ErrorTip popup = statsPopup;

		hoveredItem.fetchStats((Consumer<StyledString>) text ->
			{
				// The result may arrive after the popup was closed or replaced by one for another
				// item. Keeping the popup that was current when the request was made lets the
				// UI-thread update drop stale text instead of writing it into a newer popup.
				if (tree.isDisposed()) {
					return;
				}
				tree.getDisplay().asyncExec(() ->
					{
						if (statsPopup != popup) {
							return;
						}
						if (statsPopup == null || statsPopup.isDisposed()) {
							return;
						}
						statsPopup.setMessage(text);
					});
			}, force);
	}

	public void closeStatsPopup() {
		if (statsPopup != null) {
			statsPopup.close();
		}
	}

	/**
	 * The license check comes before usage logging. The paste is logged even when nothing is
	 * selected. Each target type checks its own canPaste state before anything is copied.
	 */
	public void pasteItems() {

		if (!LicenseChecker.isAllowed(tree.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		UsageTracker.INSTANCE.logCopyAndPasteItemBetweenConnections();

		Object el = getSelectedObject();
		if (el == null) {
			return;
		}
		if (el instanceof ConnectionNode) {
			if (!buildPasteFlags().canPaste) {
				return;
			}
			ConnectionNode node = (ConnectionNode) el;
			// Mixed items are handled as databases and take priority over collections.
			if (clipboard.hasMixedItems()) {
				boolean hasUsersToBeCopied = false;
				// Stops at the first database whose source or target has users. One confirmation
				// then covers the whole paste, and declining cancels it.
				for (DatabaseNode db : (LinkedList<DatabaseNode>) clipboard.mixedItems) {
					boolean sourceHasUsers = hasUsers(db.getConnection(), db.getName());
					boolean targetHasUsers = hasUsers(node.getConnection(), db.getName());
					if (sourceHasUsers || targetHasUsers) {
						hasUsersToBeCopied = true;
						break;
					}
				}
				if (hasUsersToBeCopied) {
					if (!MessageDialogs.confirm(AppWindow.getShell(), "Copy Databases", "Please note that users and roles will not be copied.", "CopyDataBasesBetweenServersWithoutUsersAndRoles")) {
						return;
					}
				}
				appWindow.copyDatabases(node, clipboard.mixedItems);
			} else if (clipboard.hasCollections()) {
				appWindow.copyCollectionsToDatabase(clipboard.collections, node);
			}
		} else if (el instanceof DatabaseNode) {
			DatabaseNode node = (DatabaseNode) el;
			if (!getCollectionMenuState().canPaste) {
				return;
			}
			if (clipboard.hasMixedItems()) {
				// Only the first database on the clipboard is pasted into a database node. The
				// checks below go in priority order and at most one kind is pasted.
				appWindow.copyDatabase((DatabaseNode) clipboard.mixedItems.getFirst(), node, LazyValueHolder.empty());
			} else if (clipboard.hasCollections()) {
				appWindow.copyCollections(clipboard.collections, null, node);
			} else if (clipboard.hasBuckets()) {
				copyGridFsCollections(node);
			} else if (clipboard.hasViews()) {
				appWindow.copyCollections(null, clipboard.views, node);
			} else if (clipboard.hasSystemCollections()) {
				appWindow.copyCollections(clipboard.systemCollections, null, node);
			}
		} else if (el instanceof DatabaseWrapperNode) {
			DatabaseNode node = ((DatabaseWrapperNode) el).getDatabase();
			if (!getCollectionsFolderMenuState().canPaste) {
				return;
			}
			if (clipboard.hasCollections()) {
				appWindow.copyCollections(clipboard.collections, null, node);
			}
		} else if (el instanceof BucketsFolder) {
			DatabaseNode node = ((BucketsFolder) el).getDatabase();
			if (!getBucketsFolderMenuState().canPaste) {
				return;
			}
			if (clipboard.hasBuckets()) {
				copyGridFsCollections(node);
			}
		} else if (el instanceof ViewsFolder) {
			DatabaseNode node = ((ViewsFolder) el).getDatabase();
			if (!getViewsFolderMenuState().canPaste) {
				return;
			}
			if (clipboard.hasViews()) {
				appWindow.copyCollections(null, clipboard.views, node);
			}
		} else if (el instanceof SystemCollectionsFolder) {
			DatabaseNode node = ((SystemCollectionsFolder) el).getDatabase();
			if (!getSystemFolderMenuState().canPaste) {
				return;
			}
			if (clipboard.hasSystemCollections()) {
				appWindow.copyCollections(clipboard.systemCollections, null, node);
			}
		} else if (el instanceof CollectionInfo) {
			CollectionInfo node = (CollectionInfo) el;
			if (!getCollectionsMenuState().canPaste) {
				return;
			}
			if (clipboard.hasIndexes()) {
				List indexes = clipboard.indexes;
				// Passes the target collection's existing index names along with the copied
				// indexes.
				appWindow.copyIndexes(indexes, new IndexCopyRequest(node.getConnection(), node.getDatabaseName(), node.getName(), appWindow.listIndexNames(node)));
				UsageTracker.INSTANCE.logIndexPaste();
				TreeUtils.expand(viewer, false);
			} else {
				appWindow.copyCollectionList(clipboard.collections, node);
			}
		} else if (el instanceof IndexesFolder) {
			CollectionInfo node = ((IndexesFolder) el).getCollection();
			if (!getCollectionMenuState2().canPaste) {
				return;
			}
			if (clipboard.hasIndexes()) {
				List indexes = clipboard.indexes;
				appWindow.copyIndexes(indexes, new IndexCopyRequest(node.getConnection(), node.getDatabaseName(), node.getName(), appWindow.listIndexNames(node)));
				UsageTracker.INSTANCE.logIndexPaste();
			} else {
				appWindow.copyCollectionList(clipboard.collections, node);
				TreeUtils.expand(viewer, false);
			}
		}
	}

	/**
	 * A null connection or database name counts as no users. A failed lookup is logged and also
	 * counts as no users, so the confirmation is not shown.
	 */
	private boolean hasUsers(Connection2 connection, String databaseName) {
		if (connection == null || databaseName == null) {
			return false;
		}
		try {
			List ids = appWindow.getConnectionApp().getUserManager().listUsers(connection, databaseName);
			return ids != null && ids.isEmpty() == false;
		} catch (Exception e) {
			Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", connection, databaseName) + e);
			return false;
		}
	}

	/**
	 * A GridFS bucket is a pair of collections, e.g. bucket "fs" maps to "fs.files" and
	 * "fs.chunks". A bucket missing either one is skipped entirely. When no pair is found, nothing
	 * is copied.
	 */
	private void copyGridFsCollections(DatabaseNode node) {
		List items = new ArrayList();
		for (BucketItem bi : (List<BucketItem>) clipboard.buckets) {
			CollectionInfo ci1 = bi.getDatabase().findCollection(bi.getName() + ".files");
			CollectionInfo ci2 = bi.getDatabase().findCollection(bi.getName() + ".chunks");
			if (ci1 != null && ci2 != null) {
				items.add(ci1);
				items.add(ci2);
			}
		}
		if (!items.isEmpty()) {
			appWindow.copyCollections(items, null, node);
		}
	}

	/**
	 * Does nothing unless a collection is selected.
	 */
	private void clearCollection() {
		Object el = getSelectedObject();
		if (el instanceof CollectionInfo) {
			appWindow.cutSelectedNodes();
		}
	}

	/**
	 * Returns null when the selection is neither a stored-functions system collection, a functions
	 * folder nor a procedure.
	 */
	public StoredFunctionsPanel getContextMenuModel() {
		Object el = getSelectedObject();
		if (el instanceof SystemCollectionItem) {
			SystemCollectionItem collectionItem = (SystemCollectionItem) el;
			if (collectionItem.isStoredFunctions()) {
				return appWindow.openStoredFunctions(collectionItem);
			}
		} else if (el instanceof FunctionsFolder || el instanceof ProcedureItem) {
			return appWindow.openStoredFunctions(el);
		}
		return null;
	}

	@Override
	public void activateSelected() {
		Object el = getSelectedObject();
		if (el == null) {
			return;
		}
		onItemActivated(el);
	}

}
