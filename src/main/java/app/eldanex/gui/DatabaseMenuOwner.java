/*
 * Drives the open-connections tree: it attaches mouse, key, focus, drag and paint handling to the
 * tree and viewer inherited from MainController, and builds the right-click menu from the current
 * selection. buildContextMenu picks a menu builder by the type of the first selected node. Each
 * builder asks a matching flags method, which reads getSelectionData and returns a MenuState, and
 * adds only the entries whose flags are set. Copy actions replace the shared clipboard summary,
 * and paste actions read it back and hand the real work to AppWindow. Registered views and tabs
 * are told of connection, node and collection changes. The top-level connection nodes and their
 * expanded state are saved to a WindowState and restored from it.
 */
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
import app.utils.functions.FunctionStore;
import app.utils.connman.ServerConnection;
import t3.utils.gui.ErrorTip;
import t3.utils.gui.common.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.layout.TabRegistry;
import t3.utils.tree.BucketItem;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseViewNode;
import t3.utils.tree.IndexCopyRequest;
import t3.utils.tree.IndexesFolder;
import t3.utils.tree.ProcedureItem;
import t3.utils.tree.SystemCollectionItem;
import t3.utils.tree.TreeActionBase;
import t3.utils.tree.ViewItem;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.DatabaseWrapperNode;
import t3.utils.tree.nodes.FunctionsFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.properties.AppSettings;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.tabs.TabFolderBinder;
import t3.utils.widgets.TreeUtils;
import t3.utils.swt.WidgetUtils;
import java.util.stream.Collectors;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.BinaryTypeNames;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManagerUtil;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.ContextMenuItem;
import t3.utils.properties.ViewMode;
import t3.utils.accel.ShortcutUtils;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.jface.viewers.StructuredSelection;
import t3.utils.mongousers.model.RoleSource;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ReplicaTreeItem;
import t3.utils.tree.RoleNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.RoleGroupNode;
import com.mongodb.connection.ClusterConnectionMode;
import java.util.Arrays;
import java.util.Collections;
import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.eldanex.gui.viewer.ViewPanel;
import t3.eldanex.gui.views.DataView;
import t3.utils.FeatureFlags;
import t3.utils.connman.servers.ReplicaMember;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.tree.AccessorSource;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ConnectionRootNode;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import t3.eldanex.gui.index.IndexChangeNotifier;
import t3.eldanex.gui.index.IndexEvent;
import t3.eldanex.gui.storedfunctions.FunctionDialogs;
import app.utils.AutoCreateMap;
import t3.utils.ClipboardUtil;
import app.utils.connman.ExportUriDialog;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageImage;
import t3.utils.tree.ChildItem;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.IndexSource;
import java.util.UUID;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

/**
 * Builds context menus for tree nodes.
 */
// Builds the database-tree context menus: decides, per selected node type, which menu entries
// to show and adds them to the menu.
public final class DatabaseMenuOwner extends t3.eldanex.gui.MainController implements TabLayoutData {

	/**
	 * Window that owns this tree, set once in the constructor. Most menu listeners and shortcut
	 * bindings end in one of its methods, such as copyCollections, copyIndexes or openSqlView.
	 */
	final AppWindow appWindow;
    /**
     * Clipboard of copied tree items. Every copy method assigns a new SelectedItemsSummary before
     * filling one of its lists, so each copy discards the one before it. pasteItems, the paste
     * flags and the paste labels read it, and getClipboard hands it out.
     */
    private SelectedItemsSummary clipboard = new SelectedItemsSummary();

	/**
	 * Node whose stats popup is showing, or null. showStatsPopup and the mouse-move listener
	 * compare it by identity with the data of the item under the pointer, so moving inside one row
	 * neither closes nor reopens the popup. The popup's close callback resets it.
	 */
	private ConnectionNode2 hoveredItem = null;
	/**
	 * The stats popup now showing, or null. Each new hover replaces it and its own close callback
	 * nulls it; loadStats compares against it to drop results that arrive late.
	 */
	ErrorTip statsPopup = null;
    /**
     * Layout variant read once when the tree is built. Where it equals "B", entries for features
     * the license lacks are still added, but disabled, with a tooltip naming the edition that
     * enables them.
     */
    private final String edition = AppSettings.getInstance().getVariant(ExperimentGroup.GlobalToolbar);

	/**
	 * Icon painted after the label of nodes that carry stats info. The dark-mode test comes first,
	 * so a dark theme uses the same icon on every platform.
	 */
	Image annotationIcon = IconRegistry2.getIcon(ThemeManager.DarkModeCheck.isDarkMode() ? IconKey.ElementAnnotation : Platform.isMac() ? IconKey.ElementAnnotationMac : IconKey.ElementAnnotationWin);
	/**
	 * The icon size is cached once, so the paint listener can centre the icon in each row without
	 * asking the image every time.
	 */
	Rectangle annotationBounds = annotationIcon.getBounds();
    /**
     * Views that notifyViews tells about the opened connections and that closeViewsFor searches.
     * Like the other view sets, it keeps insertion order and ignores duplicates.
     */
    private Set<DataView>selectedConnections = new LinkedHashSet<>();
    /**
     * Second set walked by notifyViews and closeViewsFor. A view held in both sets is notified
     * twice and may be collected twice for closing.
     */
    private Set<DataView> openedConnections = new LinkedHashSet<>();
    /**
     * Views that forwardEvent gives every collection event. registerNode and unregisterNode fill
     * and empty it together with nodeViews.
     */
    private Set<DataView> eventViews = new LinkedHashSet<>();
    /**
     * Views that notifyNodeChanged tells when a database or collection node changes, for example
     * after an alias is set or removed.
     */
    private final Set<DataView> nodeViews = new LinkedHashSet<>();
	private final String connectionTreeId = "connectionTree";
	private static final String TREE_STATE_ID = "OpenConnectionsTree";

	/**
	 * Returns the tree that TabLayoutData.find gives for the "OpenConnectionsTree" descriptor and
	 * these parameters. Only when it gives none is a new tree built, and that one is registered so
	 * its state can be saved and restored with the layout.
	 */
	public static DatabaseMenuOwner getOrCreate(Composite parent, AppWindow appWindow) {
		// The descriptor is looked up under the same id that getWindowId returns.
		BaseTabDescriptor tabDescriptor = TabRegistry.getInstance().getDescriptor("OpenConnectionsTree");
		// The restore constructor reads the keys "parent" and "appWindow" back with getParam, so
		// renaming either one breaks restoring.
		StateStore param = new StateStore("parent", parent, "appWindow", appWindow);
		DatabaseMenuOwner treeBrowser = (DatabaseMenuOwner) TabLayoutData.find(DatabaseMenuOwner.class, tabDescriptor, param);
		if (treeBrowser == null) {
			treeBrowser = new DatabaseMenuOwner(parent, appWindow);
			treeBrowser.registerForRestore();
		}
		return treeBrowser;
	}

	/**
	 * Builds the tree through MainController, then attaches key bindings, listeners, drag support
	 * and paint handling, in that order, to the inherited tree and viewer. Global actions are
	 * enabled last, once the tree can answer them.
	 */
	private DatabaseMenuOwner(Composite parentComposite, AppWindow appWindow) {
		super(parentComposite, appWindow);

		// Tags the widget with a component id under a fixed data key, so other code can find this
		// tree by that id.
		tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");

		this.appWindow = appWindow;

		// The bindings are attached as a key listener on the tree, so the shortcuts act only while
		// the tree has the focus.
		ShortcutTable acc = createActionBindings();
		KeyListeners.attach(tree, acc);

		// Expand, click, focus, selection and hover handling are separate listener objects that
		// each get this tree, so they can call back into it.
		tree.addTreeListener(new TreeExpandListener(this));
		tree.addMouseListener(new MouseClickListener(this));

		tree.addFocusListener(new FocusHandler(this));
		tree.addSelectionListener(new SelectionHandler(this));
		tree.addMouseTrackListener(new MouseTrackHandler(this));
		// Closes the stats popup as soon as the pointer reaches another row or empty space. The
		// identity test against hoveredItem leaves the popup open while the pointer stays on the
		// hovered row.
		tree.addMouseMoveListener(event -> {
			TreeItem ti = tree.getItem(new Point(event.x, event.y));
			Object el = ti == null ? null : ti.getData();
			if (hoveredItem != el) {
				closeStatsPopup();
			}
		});

		// Drags offer copy and move and carry text. The dragged items come from getSelectedItems
		// at drag time, so only ConnectionNode2 nodes take part.
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		viewer.addDragSupport(operations, transferTypes, new DragSourceHandler(this, DragConstants.TREE_ITEMS, this::getSelectedItems));
		// Draw the annotation icon after the label of items that carry extra info
		tree.addListener(SWT.PaintItem, event -> {
			// Only ConnectionNode2 data can carry stats info; other rows are painted by the tree
			// alone.
			Object treeDataObject = event.item.getData();
			if (treeDataObject instanceof ConnectionNode2) {
				ConnectionNode2 node = (ConnectionNode2) treeDataObject;
				if (node.getStatsInfo() != null) {
					// The icon starts at the right edge of the label, event.x plus event.width,
					// with 15 extra pixels on Linux. A label ending at 120 puts the icon at 120,
					// or at 135 on Linux.
					int x = event.x + event.width + (Platform.isLinux() ? 15 : 0);
					// Centres the icon in the row: a 22-pixel row and a 16-pixel icon give an
					// offset of 3. When the icon is taller than the row, the max keeps the offset
					// at 0 instead of drawing above the row.
					int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
					event.gc.drawImage(annotationIcon, x, y);
				}
			}
		});
		// On macOS, scrolling closes the popup and repaints the tree
		if (Platform.isMac()) {
			// Either scroll bar may be absent, so each is checked before a listener is added;
			// wheel events are handled on the tree itself.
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

		// Global actions are enabled only after all listeners are in place, and
		// TabFolderBinder.bind is the last step of construction.
		appWindow.enableGlobalActions();
		TabFolderBinder.bind(tree);
	}

	/**
	 * The stats popup is placed at the screen point where the pointer was when it opened, so after
	 * a scroll it no longer sits on its row. The popup is closed and the tree redrawn, so the
	 * annotation icons are painted at their new positions.
	 */
	private void refreshOnScroll(Event event) {
		closeStatsPopup();
		tree.redraw();
	}

	/**
	 * The Refresh Selected Item entry and shortcut. Runs only the first applicable action in the
	 * order connect, reload, refresh, reopen; a database or folder offering refresh is read again,
	 * a connection offering refresh of the selected item is reopened, a collection (or its Indexes
	 * folder) reads its indexes again. Nothing happens if none applies.
	 */
	public void refreshSelectedItem() {
		// Every branch reads this same MenuState, so the first true flag decides. A node that
		// offers both connect and reload is only connected.
		MenuState menuState = getMenuState();
		if (menuState.canConnect) {
			connectSelected();
		} else if (menuState.canReload || menuState.refresh) {
			reloadSelected();
		} else if (menuState.canRefresh) {
			refreshSelected();
		} else if (menuState.canReopen || menuState.refreshSelected) {
			disconnectSelected();
		} else if ((getSelectedObject() instanceof IndexesFolder indexes ? indexes.getCollection() : getSelectedObject()) instanceof CollectionInfo collection) {
			collection.getIndexesNode().unload();
			refreshCollection(collection);
		}
	}

	/**
	 * Builds the shortcut table for the tree. One action id may be bound several times. Each
	 * binding's when-condition tests the type of the first selected node and that type's MenuState
	 * flag, so a key does what the menu entry for that selection would do. Bindings without a
	 * when-condition run for any selection and leave the checks to the method they call.
	 */
	private ShortcutTable createActionBindings() {
		ShortcutTable acc = new ShortcutTable();

		// Drop, copy and paste for one key are split by node type. Each condition asks the same
		// flags method the context menu uses, so when a menu entry would be missing, its shortcut
		// does nothing either.
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_DROP)
				.when(() -> getSelectedObject() instanceof CollectionInfo && getCollectionsMenuState().drop)
				.onInvoke(appWindow::deleteCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_DROP)
				.when(() -> getSelectedObject() instanceof ViewItem && getObjectMenuState().drop)
				.onInvoke(appWindow::deleteDatabases);
		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_DROP)
				.when(() -> getSelectedObject() instanceof DatabaseNode && getCollectionMenuState().drop)
				.onInvoke(appWindow::copySelectedDatabases);
		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_DROP)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().showOptions)
				.onInvoke(appWindow::processSelected);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_DROP)
				.when(() -> getSelectedObject() instanceof BucketItem && buildCollectionFlags().dropView)
				.onInvoke(appWindow::dropBuckets);
		// No condition here: clearCollection itself ignores anything but a collection.
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_CLEAR).onInvoke(this::clearCollection);

		acc.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_ALL).onInvoke(this::disconnectSelected);

		// The Refresh Selected Item entry added by addRefreshMenuItem calls the same
		// refreshSelectedItem.
		acc.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM).onInvoke(this::refreshSelectedItem);

		// The copy bindings below route to the copy method for the node type. Each of those
		// methods checks the license again before it fills the clipboard.
		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES)
				.when(() -> getSelectedObject() instanceof DatabaseNode && getCollectionMenuState().copy)
				.onInvoke(this::copyDatabases);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof DatabaseWrapperNode && buildDatabaseWrapperFlags().copy)
				.onInvoke(this::copyCollectionFolder);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_COPY)
				.when(() -> getSelectedObject() instanceof BucketsFolder && buildBucketsFolderFlags().copy)
				.onInvoke(this::copyBucketFolder);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof ViewsFolder && buildViewsFolderFlags().copy)
				.onInvoke(this::copyViewFolder);

		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof SystemCollectionItem && buildViewFlags().copy)
				.onInvoke(this::copySystemCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof CollectionInfo && getCollectionsMenuState().copy)
				.onInvoke(this::copyCollections);
		acc.bindingFor(ActionIds.MAIN_MENU_COLLECTION_COPY)
				.when(() -> getSelectedObject() instanceof ViewItem && getObjectMenuState().copy)
				.onInvoke(this::copyViews);
		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_COPY)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().showCopy)
				.onInvoke(this::copyIndexes);
		acc.bindingFor(ActionIds.MAIN_MENU_GRIDFS_COPY)
				.when(() -> getSelectedObject() instanceof BucketItem && buildCollectionFlags().copy)
				.onInvoke(this::copyBuckets);
		acc.bindingFor(ActionIds.CONNECTION_TREE_COPY_NAME).onInvoke(this::copyNames);

		// Paste has no condition here; pasteItems checks the license and the paste flag of the
		// target type itself.
		acc.bindingFor(ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES).onInvoke(this::pasteItems);

		acc.bindingFor(ActionIds.CONNECTION_TREE_DISCONNECT).onInvoke(this::refreshAll);

		// With false, only the selected nodes expand or collapse by one level; with true, they
		// expand or collapse recursively.
		acc.bindingFor(ActionIds.GENERAL_EXPAND).onInvoke(() -> TreeUtils.expand(viewer, false));
		acc.bindingFor(ActionIds.GENERAL_EXPAND_RECURSIVELY).onInvoke(() -> TreeUtils.expand(viewer, true));
		acc.bindingFor(ActionIds.GENERAL_COLLAPSE).onInvoke(() -> TreeUtils.collapse(viewer, false));
		acc.bindingFor(ActionIds.GENERAL_COLLAPSE_RECURSIVELY).onInvoke(() -> TreeUtils.collapse(viewer, true));

		acc.bindingFor(ActionIds.MAIN_MENU_INDEX_EDIT)
				.when(() -> getSelectedObject() instanceof DatabaseViewNode && getConnectionMenuState().showPrimary)
				.onInvoke(appWindow::openSelectedNodeTab);

		return acc;
	}

	/**
	 * A registered view is added to both the collection-event set and the node-change set, and
	 * unregisterNode removes it from both. Registering a view twice keeps one entry.
	 */
	public void registerNode(DataView listener) {
		eventViews.add(listener);
		this.nodeViews.add(listener);
	}

	/**
	 * Views added here and through addOpenedConnection are the ones that notifyViews updates and
	 * closeViewsFor may close.
	 */
	public void addSelectedConnection(DataView node) {
		selectedConnections.add(node);
	}

	public void addOpenedConnection(DataView node) {
		openedConnections.add(node);
	}

	public void removeSelectedConnection(DataView node) {
		selectedConnections.remove(node);
	}

	public void removeOpenedConnection(DataView node) {
		openedConnections.remove(node);
	}

	public void unregisterNode(DataView listener) {
		eventViews.remove(listener);
		this.nodeViews.remove(listener);
	}

	/**
	 * Restore path used through TabLayoutData. The StateStore must hold the "parent" and
	 * "appWindow" values that getOrCreate stored, and the saved state is applied only after the
	 * tree is fully built.
	 */
	DatabaseMenuOwner(WindowState state, StateStore p1) {
		this((Composite) p1.getParam("parent"), (AppWindow) p1.getParam("appWindow"));
		restoreState(state);
	}

	/**
	 * True as soon as one element reports isFlagged, and false for an empty list. Every element is
	 * cast to DatabaseViewNode, so the list must hold only those.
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
	 * Makes the first item the menu's default. A disabled menu is left alone, and an empty menu
	 * returns early because getItem(0) would throw.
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

	/**
	 * Refreshes the whole viewer, gives the tree focus back when asked, runs the default action,
	 * and lets the global toolbar catch up with the new tree state.
	 */
	public void refreshView(boolean hasFocus) {
		viewer.refresh();

		if (hasFocus) {
			viewer.getTree().setFocus();
		}
		runDefaultAction();
		GlobalToolBarManager.refreshIfNeeded();
	}

	/**
	 * Opens the stats popup for the row under the mouse. If there is no row, an open popup is
	 * closed. If the row holds the node already hovered, nothing changes. Any other row closes the
	 * old popup first, and only nodes that report hasStats get a new one.
	 */
	void showStatsPopup(MouseEvent e) {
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
			// The focus owner is remembered before the popup opens, because on Linux showing the
			// popup can take the focus; it is handed back afterwards.
			Control focusControl = tree.getDisplay().getFocusControl();
			hoveredItem = node;
			// The refresh callback reloads with force set to true. The close callback clears
			// hoveredItem and statsPopup, which is how both fields are reset after a close.
			statsPopup = new ErrorTip(tree.toDisplay(e.x, e.y), tree.getShell(), tree, () -> loadStats(true), () -> {
				hoveredItem = null;
				statsPopup = null;
			}, true, true, null);
			// A placeholder text shows at once, and loadStats fills in the real message when the
			// stats arrive.
			statsPopup.setText("Retrieving stats ...");
			statsPopup.setVisible(true);
			loadStats(false);
			if (Platform.isLinux() && focusControl != null) {
				WidgetUtils.runWithFocus(focusControl, (Runnable) focusControl::setFocus);
			}
		}
	}

	/**
	 * The popup is captured before the fetch, so the callback can tell whether it is still the one
	 * showing. Example: hovering A opens P1, hovering B opens P2, then A's stats arrive.
	 * statsPopup is now P2, not P1, so A's text is dropped.
	 */
	private void loadStats(boolean force) {
		ErrorTip popup = statsPopup;

		// hoveredItem must be non-null here; both callers set it, or keep it for the open popup,
		// before calling.
		hoveredItem.fetchStats((Consumer<StyledString>) text ->
			{
				// The callback may arrive after the tree is gone. A disposed tree has no display
				// to post to, so the result is dropped.
				if (tree.isDisposed()) {
					return;
				}
				// The text is applied through asyncExec on the display thread, because the widget
				// may only be touched there and the thread of the callback is not known here.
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

	/**
	 * Closing goes through the popup's close, whose callback clears hoveredItem and statsPopup;
	 * this method does not clear them itself.
	 */
	public void closeStatsPopup() {
		if (statsPopup != null) {
			statsPopup.close();
		}
	}

	/**
	 * The license check comes before usage logging. The paste is logged even when nothing is
	 * selected. Each target type checks its own paste state before anything is copied.
	 */
	public void pasteItems() {

		if (!LicenseChecker.isAllowed(tree.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		// Usage is logged after the license check but before the selection is read.
		UsageTracker.INSTANCE.logCopyAndPasteItemBetweenConnections();

		Object el = getSelectedObject();
		if (el == null) {
			return;
		}
		// A connection target takes copied databases, or else copied collections. Databases win
		// when the clipboard holds both.
		if (el instanceof ConnectionNode) {
			if (!buildPasteFlags().paste) {
				return;
			}
			ConnectionNode node = (ConnectionNode) el;
			// Collections are pasted into a connection only when no database was copied.
			if (clipboard.hasMixedItems()) {
				boolean hasUsersToBeCopied = false;
				// Checks each copied database, by its own name, on both the source and the target
				// connection. The loop stops at the first database that has users on either side,
				// and only then is the confirmation shown.
				for (DatabaseNode db : (LinkedList<DatabaseNode>) clipboard.mixedItems) {
					boolean sourceHasUsers = hasUsers(db.getConnection(), db.getName());
					boolean targetHasUsers = hasUsers(node.getConnection(), db.getName());
					if (sourceHasUsers || targetHasUsers) {
						hasUsersToBeCopied = true;
						break;
					}
				}
				if (hasUsersToBeCopied) {
					// Declining stops the paste. The last argument is the key under which the
					// dialog remembers its toggle.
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
			if (!getCollectionMenuState().paste) {
				return;
			}
			// A database target pastes only the first non-empty kind, in this order: databases,
			// collections, buckets, views, system collections.
			if (clipboard.hasMixedItems()) {
				// Only the first copied database is used. copyCollection puts one database here,
				// and its collections are copied into the target.
				appWindow.copyCollections((DatabaseNode) clipboard.mixedItems.getFirst(), node, LazyValueHolder.empty());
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
			if (!buildDatabaseWrapperFlags().paste) {
				return;
			}
			if (clipboard.hasCollections()) {
				appWindow.copyCollections(clipboard.collections, null, node);
			}
		} else if (el instanceof BucketsFolder) {
			DatabaseNode node = ((BucketsFolder) el).getDatabase();
			if (!buildBucketsFolderFlags().paste) {
				return;
			}
			if (clipboard.hasBuckets()) {
				copyGridFsCollections(node);
			}
		} else if (el instanceof ViewsFolder) {
			DatabaseNode node = ((ViewsFolder) el).getDatabase();
			if (!buildViewsFolderFlags().paste) {
				return;
			}
			if (clipboard.hasViews()) {
				appWindow.copyCollections(null, clipboard.views, node);
			}
		} else if (el instanceof SystemCollectionsFolder) {
			DatabaseNode node = ((SystemCollectionsFolder) el).getDatabase();
			// System-collection folders use buildContainerFlags, which does not look at connection
			// state.
			if (!buildContainerFlags().paste) {
				return;
			}
			if (clipboard.hasSystemCollections()) {
				appWindow.copyCollections(clipboard.systemCollections, null, node);
			}
		} else if (el instanceof CollectionInfo) {
			CollectionInfo node = (CollectionInfo) el;
			if (!getCollectionsMenuState().paste) {
				return;
			}
			if (clipboard.hasIndexes()) {
				List indexes = clipboard.indexes;
				// The request carries the target's connection, database and collection, plus its
				// current index names from listIndexNames.
				appWindow.copyIndexes(indexes, new IndexCopyRequest(node.getConnection(), node.getDatabaseName(), node.getName(), appWindow.listIndexNames(node)));
				UsageTracker.INSTANCE.logIndexPaste();
				TreeUtils.expand(viewer, false);
			} else {
				appWindow.copyCollectionList(clipboard.collections, node);
			}
		} else if (el instanceof IndexesFolder) {
			// An Indexes folder pastes into its collection under the flags of
			// getCollectionMenuState2, which allow only a clipboard holding indexes and nothing
			// else.
			CollectionInfo node = ((IndexesFolder) el).getCollection();
			if (!getCollectionMenuState2().showPasteCollections) {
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
	 * True when the user-role manager lists at least one user for the database. Null arguments
	 * give false without a lookup. Any failure is logged and also gives false, so a failed lookup
	 * does not bring up the users-and-roles warning.
	 */
	private boolean hasUsers(Connection2 connection, String databaseName) {
		if (connection == null || databaseName == null) {
			return false;
		}
		try {
			// Any non-empty list counts; a null list is treated as no users.
			List ids = appWindow.getConnectionApp().getUserRoleManager().listUsers(connection, databaseName);
			return ids != null && ids.isEmpty() == false;
		} catch (Exception e) {
			Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", connection, databaseName) + e);
			return false;
		}
	}

	/**
	 * A bucket is stored as two collections named after it, "<name>.files" and "<name>.chunks", so
	 * bucket "photos" becomes "photos.files" and "photos.chunks". A bucket is copied only when
	 * both are found in its database, and nothing is sent when no pair is found.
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
	 * Calls cutSelectedNodes on the window only when the first selected node is a collection; any
	 * other selection does nothing.
	 */
	private void clearCollection() {
		Object el = getSelectedObject();
		if (el instanceof CollectionInfo) {
			appWindow.cutSelectedNodes();
		}
	}

	/**
	 * Returns null when the selection is neither a stored-functions system collection, a functions
	 * folder, a procedure nor a database.
	 */
	public StoredFunctionsPanel getContextMenuModel() {
		Object el = getSelectedObject();
		if (el instanceof SystemCollectionItem) {
			SystemCollectionItem collectionItem = (SystemCollectionItem) el;
			if (collectionItem.isStoredFunctions()) {
				return appWindow.openStoredFunctions(collectionItem);
			}
		} else if (el instanceof FunctionsFolder || el instanceof ProcedureItem || el instanceof DatabaseNode) {
			return appWindow.openStoredFunctions(el);
		}
		return null;
	}

	/**
	 * Only the first selected node is activated, and nothing happens when the selection is empty.
	 */
	@Override
	public void activateSelected() {
		Object el = getSelectedObject();
		if (el == null) {
			return;
		}
		onItemActivated(el);
	}
    
    /**
     * Builds the menu for a view node. Entries are added in a fixed order from the flags of
     * getObjectMenuState. Several entries return null when their license feature is unavailable,
     * so each returned item is null-checked before use.
     */
    private void addSingleItemMenu(Menu menu) {
        MenuState perms = getObjectMenuState();

        if (perms.open) {
            // The open entry becomes the default item whenever it exists, but it gets the Enter
            // accelerator only when the default view mode is the collection view.
            ContextMenuItem open = addOpenViewTabItem(menu);

            if (open != null) {
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.COLLECTION_VIEW) {
                    open.setAccelerator(SWT.CR);
                }
                
                menu.setDefaultItem(open);
            }
            
            addOpenViewCustomPageSizeItem(menu);
        }

        // Each open entry takes the Enter accelerator only when the configured default view mode
        // names it, so for a given mode at most one of these entries shows Enter.
        if (perms.intelliShell) {
            MenuItem mi = addIntelliShellItem(menu, "Open Inte&lliShell");
            
            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.INTELLISHELL) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.sql) {
            MenuItem mi = addOpenSqlMenuItem(menu);
            
            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.SQL) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.aggregation) {
            ContextMenuItem mi = addAggregationEditorItem(menu);
            
            if (mi != null) {
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.AGGREGATION_BUILDER) {
                    mi.setAccelerator(SWT.CR);
                }
                
                // The separator follows only when the aggregation entry was actually added.
                MenuUtil.addSeparatorIfMissing(menu);
            }
        }

        if (perms.export) {
            // The label is inflected from multiple, so a single selected view gets the singular
            // form.
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("View", !perms.multiple) + "...");
        }

        if (perms.copy) {
            addCopyViewItem(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        // Migration entries come after the copy entries and add their own trailing separator.
        addSqlMigrationItems(menu, perms, false, true);

        // The starred and notes entries share one flag, and both add nothing unless a single node
        // of an open connection is selected.
        if (perms.starred) {
            addStarredItems(menu, perms, false, false);
            addNotesItems(menu, perms, false, true);
        }

        if (perms.editView) {
            addEditViewItem(menu);
        }

        if (perms.renameView) {
            addRenameViewItem(menu);
        }

        if (perms.dropView) {
            addDropViewItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addViewHere) {
            addAggregationEditorMenuItem(menu, "Add Vie&w Here...", true);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.dataMasking) {
            addDataMaskingItem(menu, perms, "View");
        }

        if (perms.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }

        if (perms.reschema) {
        	addReschemaItem(menu);
        	MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu, true);
        }

        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }
    }

    /**
     * Computes the menu flags for a selection of buckets. A selection that is empty, or that holds
     * no BucketItem, gets a fresh MenuState with nothing set here.
     */
    public MenuState buildCollectionFlags() {
        // Flags are filled only further down, so every early return gives a MenuState with nothing
        // set here.
        MenuState perms = new MenuState();
        List<BucketItem> buckets = new ArrayList<>();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        // Schema sameness is checked only when all nodes share one connection, so a
        // mixed-connection selection never counts as same-schema.
        boolean sameConnection = allSameConnection(selNodes);
        boolean sameSchema = sameConnection && allSameSchema(selNodes);
        boolean bucketOnly = true;
        
        // Collects the buckets and notes whether anything else is selected. Two buckets and a
        // collection give two buckets and bucketOnly false.
        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof BucketItem) {
                buckets.add((BucketItem) selNodes[i]);
            }
            else {
                bucketOnly = false;
            }
        }
        
        if (buckets.isEmpty()) {
        	return perms;
        }
        
        // Demo mode turns off copy, copy name and export.
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        // One disconnected bucket makes isConnected false for the whole selection.
        boolean isConnected = !ConnectionChecks.anyDisconnected(buckets);
        // Shell, SQL, GridFS view, server info and starred need exactly one bucket and nothing
        // else. One bucket gives true; two buckets, or a bucket plus a collection, give false.
        boolean supportsSql = sameConnection && bucketOnly && buckets.size() == 1;
        
        perms.intelliShell = supportsSql;
        perms.sql = supportsSql;
        perms.openGridFs = supportsSql;      
        perms.copy = notDemo && sameSchema && bucketOnly;
        perms.copyName = notDemo && bucketOnly;
        // Paste needs a single connected bucket and views on the clipboard.
        perms.paste = isConnected && supportsSql && clipboard.hasViews();
        perms.export = notDemo && isSameConnectionSelection();
        // Both drop flags take the same value from one chained assignment.
        perms.dropView = perms.dropOther = isConnected && sameConnection && bucketOnly;
        perms.serverInfo = supportsSql;
        perms.multiple = buckets.size() > 1;
        perms.starred = supportsSql;
        return perms;
    }

    private void addBucketMenu(Menu menu) {
        // The GridFS view entry becomes the default item, with the Enter accelerator, whenever it
        // was added.
        MenuState perms = buildCollectionFlags();

        if (perms.openGridFs) {
            ContextMenuItem mi = addOpenGridFsViewItem(menu);

            if (mi != null) {
                mi.setAccelerator(SWT.CR);
                menu.setDefaultItem(mi);
            }
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("Bucket", !perms.multiple) + "...");
        }

        if (perms.copy) {
            addCopyBucketItem(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.starred) {
            addStarredItems(menu, perms, false, false);
            addNotesItems(menu, perms, false, true);
        }

        if (perms.dropView) {
            addDropBucketItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }
    }

    /**
     * Flags for system collections, used by the menu for a selection whose first node is a
     * SystemCollectionItem.
     */
    public MenuState buildViewFlags() {
        MenuState perms = new MenuState();
        
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<SystemCollectionItem> items = new ArrayList<>();
        Connection2 connection = null;
        
        // The connection comes from the last ConnectionNode2 in the selection; it is used only for
        // the server-version test further down.
        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof ConnectionNode2) {
                connection = ((ConnectionNode2) selNodes[i]).getConnection();
            }
        }
        
        boolean sameConnection = allSameConnection(selNodes);
        boolean sameSchema = sameConnection && allSameSchema(selNodes);
        boolean systemOnly = true;

        // An index node anywhere in the selection returns empty flags at once. Other nodes that
        // are not system collections only clear systemOnly.
        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof SystemCollectionItem) {
                items.add((SystemCollectionItem) selNodes[i]);
            }
            else if (selNodes[i] instanceof DatabaseViewNode) {
                return perms;
            }
            else {
                systemOnly = false;
            }
        }
        
        if (items.isEmpty()) {
        	return perms;
        }
        
        // Without a connection node in the selection no flags are set, because the view-support
        // test needs a connection.
        if (connection == null) {
        	return perms;
        }
        
        boolean editable = true;
        
        // Copy needs every selected system collection to be editable, so one read-only item
        // disables it.
        for (SystemCollectionItem item : items) {
            if (!item.isEditable()) {
                editable = false;
                break;
            }
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(items);
        // Single-item entries need one system collection on one connection, with nothing else
        // selected.
        boolean supportsSql = sameConnection && systemOnly && items.size() == 1;

        perms.intelliShell = supportsSql;
        perms.open = supportsSql;
        perms.addIndex = isConnected && supportsSql;
        perms.sql = supportsSql;
        // Aggregation, map-reduce and value search follow the open flag.
        perms.aggregation = perms.open;
        perms.mapReduce = perms.open;
        perms.valueSearch = perms.open;
        // Export needs only a selection on one connection and no demo mode; compare needs system
        // collections on one connection, in any number.
        perms.copy = notDemo && sameSchema && systemOnly && editable;
        perms.copyName = notDemo && systemOnly;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && supportsSql;
        // views can only be added on servers from version 3.3 on
        perms.addViewHere = isConnected && supportsSql && connection.isAtLeast(ServerVersion.of(3, 3));
        perms.collectionStatistics = supportsSql;
        perms.currentOps = supportsSql;
        perms.compare = sameConnection && systemOnly;
        perms.analyzeSchema = supportsSql;
        perms.refreshConnection = supportsSql;
        perms.collectionStatistics = supportsSql;
        perms.serverInfo = supportsSql;
        perms.multiple = items.size() > 1;
        return perms;
    }

    /**
     * Shown when nothing is selected: a single Connect entry followed by a separator.
     */
    private void addConnectMenu(Menu menu) {
        createMenuItem(menu, "Connect...");
        MenuUtil.addSeparatorIfMissing(menu);
    }
    
    /**
     * The entry shows the connect shortcut and opens the panel through ShowPanelListener.
     */
    private ContextMenuItem createMenuItem(Menu menu, String text) {
        ContextMenuItem mi = new ContextMenuItem(menu, 0);
        mi.setText(text);
        mi.applyDefaults();
        ShortcutUtils.setMenuAccelerator(mi, ActionIds.MAIN_MENU_FILE_CONNECT);
        mi.addSelectionListener(new ShowPanelListener(this));
        return mi;
    }

    /**
     * Builds the menu for a system collection from buildViewFlags.
     */
    private void addDatabaseMenu(Menu menu) {
        MenuState perms = buildViewFlags();

        // When both the stored-functions entry and the open entry are added, the later
        // setDefaultItem call leaves the open entry as the default.
        if (perms.storedFunctions) {
            ContextMenuItem mi = addSimpleItem(menu, "Add / Edit Stored &Functions");
            mi.setAccelerator(SWT.CR);
            menu.setDefaultItem(mi);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.open) {
            ContextMenuItem mi = addOpenCollectionTabItem(menu);
          
            if (mi != null) {
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.COLLECTION_VIEW) {
                	mi.setAccelerator(SWT.CR);
                }

                menu.setDefaultItem(mi);
            }

            addCollectionCustomPageSizeItem(menu);
        }

        if (perms.intelliShell) {
            MenuItem mi = addIntelliShellItem(menu, "Open Inte&lliShell");
			if ( mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.INTELLISHELL) {
				mi.setAccelerator(SWT.CR);
			}
        }

        if (perms.sql) {
            MenuItem mi = addOpenSqlMenuItem(menu);

			if ( mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.SQL) {
				mi.setAccelerator(SWT.CR);
			}
        }

        if (perms.aggregation) {
            ContextMenuItem mi = addAggregationEditorItem(menu);

            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.AGGREGATION_BUILDER) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.mapReduce) {
            addMapReduceItem(menu);
        }

        if (perms.valueSearch) {
            addValueSearchItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("Collection", !perms.multiple) + "...");
        }

        // The import entry is added enabled, because its flag already required a single connected
        // item.
        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Data...", true);
        }

        if (perms.copy) {
            addCopyCollectionItemForNode(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addIndex) {
            addPlainItem(menu, "Add Inde&x...");
        }

        if (perms.addViewHere) {
            addAggregationEditorMenuItem(menu, "Add Vie&w Here...", true);
        }

        // A separator is requested here whatever flags are set, ahead of the analysis and server
        // entries.
        MenuUtil.addSeparatorIfMissing(menu);
 
        if (perms.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }

        if (perms.compare) {
            addCompareMenuItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu,  true);
        }

        if (perms.collectionStatistics) {
            addCollectionStatisticsItem(menu);
        }
        
        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.refreshConnection) {
            addRefreshConnectionItem(menu);
        }
    }

    /**
     * Flags for top-level connection nodes. Any other node in the selection returns empty flags;
     * size then counts the selected connection nodes.
     */
    public MenuState buildPasteFlags() {
    	MenuState	perms = new MenuState();
        Object[] selObjs = getSelectionData();
        
        if (selObjs == null || selObjs.length == 0) {
            return perms;
        }
        
        int size = 0;
        
        for (Object selObj : selObjs) {
            if (!(selObj instanceof ConnectionNode)) {
                return perms;
            }

            size++;
        }

        boolean singleConnection = size == 1;
        // Connections of the copied collections, compared by their details. A collection paste is
        // offered only into a connection that none of them comes from.
        Set<Connection3> clipboardConnections = ((List<CollectionInfo>) clipboard.collections).stream()
            .map(col -> col.getConnection().getDetails())
            .collect(Collectors.toSet());
        // The first selected connection decides both the connected test and the
        // different-connection test.
        Connection3 connection = ((ConnectionNode) selObjs[0]).getConnection().getDetails();
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean connected = connection.isConnected();
        // For example, collections copied from connection A can be pasted into a single selected
        // B, but not into A.
        boolean differentConnection = size == 1 && !clipboardConnections.contains(connection);
        // Database paste needs a single connection node that isPasteTarget accepts, copied
        // databases, and the modified mark that copyDatabases sets. copyCollection fills the same
        // list but does not set the mark.
        boolean canPasteDatabases = singleConnection && isPasteTarget(selObjs) && !clipboard.mixedItems.isEmpty() && clipboard.modified;
        boolean canPasteCollections = clipboard.hasCollections() && differentConnection;
        
        perms.pasteDatabases = canPasteDatabases;
        perms.serverInfo = singleConnection;
        perms.currentOps = singleConnection;
        // Adding a database and importing need the first connection to be open; export and copy
        // name need only the absence of demo mode.
        perms.addNew = connected && singleConnection;
        perms.intelliShell = singleConnection;
        perms.valueSearch = singleConnection;
        perms.refreshSelected = singleConnection;
        perms.importData = connected && singleConnection;
        perms.export = notDemo && singleConnection;
        perms.copyName = notDemo;
        perms.multiple = !singleConnection;
        perms.exportUri = connected && singleConnection;
        // && binds tighter than ||, so this reads (notDemo && canPasteDatabases) ||
        // canPasteCollections. Collection paste is therefore not tied to demo mode here.
        perms.paste = notDemo && canPasteDatabases || canPasteCollections;
        return perms;
    }

    /**
     * Builds the menu for connection root nodes. Each group adds its separator only when one of
     * its entries was added.
     */
    private void addPasteMenu(Menu menu) {
        MenuState perms = buildPasteFlags();
        
        if (perms.serverInfo) {
            addServerInfoItems(menu);
        }
        
        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu,  true);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }

        if (perms.valueSearch) {
            addValueSearchItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.pasteDatabases) {
            addPasteDatabasesMenuItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addNew) {
            addAddDatabaseItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
        }

        if (perms.exportUri) {
            addExportUriMenuItem(menu);
        }

        if (perms.copyName || perms.exportUri) {
            MenuUtil.addSeparatorIfMissing(menu);
        }

        // The paste entry is built inline here, with the collection paste shortcut and
        // PasteCollectionsListener.
        if (perms.paste) {
            ContextMenuItem mi = new ContextMenuItem(menu, 0);
            mi.applyDefaults();
            // Singular when fewer than two collections are copied: one collection gives
            // "collection", three give the plural.
            mi.setText("&Paste " + BinaryTypeNames.inflect("collection", clipboard.collections.size() < 2));
            ShortcutUtils.setMenuAccelerator(mi, ActionIds.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            mi.addSelectionListener(new PasteCollectionsListener(this));
        }

        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import...", true);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export...");
        }
      
        if (perms.importData || perms.export) {
            MenuUtil.addSeparatorIfMissing(menu);
        }
    
        // The migration submenu appears when import or export is allowed, after those entries.
        addSqlMigrationItems(menu, perms,  false, true);

        if (perms.refreshSelected) {
        	addRefreshSelectedItemMenu(menu);
        }
    }
    
    /**
     * Flags for collections folders. A mixed selection clears onlyDatabases, which turns off every
     * single-folder entry; export needs only one connection.
     */
    public MenuState buildDatabaseWrapperFlags() {
    	MenuState perms = new MenuState();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<DatabaseWrapperNode> databaseNodes = new ArrayList<>();
        boolean onlyDatabases = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof DatabaseWrapperNode) {
                databaseNodes.add((DatabaseWrapperNode) selNodes[i]);
            }
            else {
                onlyDatabases = false;
            }
        }
        
        if (databaseNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(databaseNodes);

        // Adding a collection needs the single folder's connection to be open.
        perms.addNew = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.intelliShell = databaseNodes.size() == 1 && onlyDatabases;
        perms.sql = databaseNodes.size() == 1 && onlyDatabases;
        // Copy needs the folder's children to be loaded and at least one child, the same tests
        // copyCollectionFolder makes before it fills the clipboard.
        perms.copy = notDemo && databaseNodes.size() == 1 && onlyDatabases && databaseNodes.get(0).isLoaded() && databaseNodes.get(0).getChildCount() > 0;
        // Paste needs a single connected folder and collections on the clipboard.
        perms.paste = isConnected && databaseNodes.size() == 1 && onlyDatabases && clipboard.hasCollections();
        perms.refresh = databaseNodes.size() == 1 && onlyDatabases;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.serverInfo = databaseNodes.size() == 1 && onlyDatabases;

        return perms;
    }

    /**
     * Builds the menu for a collections folder; each later group adds its separator before its
     * entry.
     */
    private void addCollectionsFolderMenu(Menu menu) {
        MenuState perms = buildDatabaseWrapperFlags();
        
        if (perms.addNew) {
            addDatabaseCollectionItem(menu, "&Add Collection...", true);
        }

        if (perms.copy) {
            addCopyAllCollectionsItem(menu);
        }

        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export Collections...");
        }

        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Collections...", true);
        }

        // The separator before the migration submenu is requested and none after it, because the
        // groups that follow add their own.
        addSqlMigrationItems(menu, perms, true, false);

        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }

        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for views folders. They have the same shape as the collections-folder flags, with
     * views on the clipboard for paste and add-view in place of add-collection.
     */
    public MenuState buildViewsFolderFlags() {
    	MenuState perms = new MenuState();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<ViewsFolder> databaseNodes = new ArrayList<>();
        boolean onlyDatabases = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof ViewsFolder) {
                databaseNodes.add((ViewsFolder) selNodes[i]);
            } else {
                onlyDatabases = false;
            }
        }
        
        if (databaseNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(databaseNodes);

        perms.addViewHere = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.intelliShell = databaseNodes.size() == 1 && onlyDatabases;
        perms.sql = databaseNodes.size() == 1 && onlyDatabases;
        // Copy needs the views to be loaded and at least one of them, as copyViewFolder checks.
        perms.copy = notDemo && databaseNodes.size() == 1 && onlyDatabases
            && databaseNodes.get(0).isLoaded() && databaseNodes.get(0).getChildCount() > 0;
        perms.paste = isConnected && databaseNodes.size() == 1 && onlyDatabases && clipboard.hasViews();
        perms.refresh = databaseNodes.size() == 1 && onlyDatabases;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.serverInfo = databaseNodes.size() == 1 && onlyDatabases;
        return perms;
    }

    private void addViewsFolderMenu(Menu menu) {
    	MenuState perms = buildViewsFolderFlags();

        if (perms.addViewHere) {
            addAggregationEditorMenuItem(menu, "&Add View...", true);
        }
        
        if (perms.copy) {
            addCopyViewsItem(menu);
        }
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Views...");
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }
        
        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for buckets folders, built the same way; paste needs buckets on the clipboard.
     */
    public MenuState buildBucketsFolderFlags() {
    	MenuState perms = new MenuState();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<BucketsFolder> folderNodes = new ArrayList<>();
        boolean onlyFolders = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof BucketsFolder) {
                folderNodes.add((BucketsFolder) selNodes[i]);
            }
            else {
                onlyFolders = false;
            }
        }
        
        if (folderNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(folderNodes);

        perms.addNew = isConnected && folderNodes.size() == 1 && onlyFolders;
        perms.intelliShell = folderNodes.size() == 1 && onlyFolders;
        perms.sql = folderNodes.size() == 1 && onlyFolders;
        // Copy needs the loaded folder to hold buckets, matching the tests in copyBucketFolder.
        perms.copy = notDemo && folderNodes.size() == 1 && onlyFolders
            && folderNodes.get(0).isLoaded() && folderNodes.get(0).getChildCount() > 0;
        perms.paste = isConnected && folderNodes.size() == 1 && onlyFolders && clipboard.hasBuckets();
        perms.refresh = folderNodes.size() == 1 && onlyFolders;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && folderNodes.size() == 1 && onlyFolders;
        perms.serverInfo = folderNodes.size() == 1 && onlyFolders;
     
        return perms;
    }

    private void addBucketsFolderMenu(Menu menu) {
    	MenuState perms = buildBucketsFolderFlags();

        if (perms.addNew) {
        	addAddBucketItem(menu);
        }
        
        if (perms.copy) {
            addCopyBucketsItem(menu);
        }
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Buckets...");
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }

        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for selected system collection folders; paste needs the clipboard to hold system
     * collections. Another folder selected alone (functions, users, roles) may be refreshed.
     */
    public MenuState buildContainerFlags() {
    	MenuState perms = new MenuState();

        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<SystemCollectionsFolder> collectionNodes = new ArrayList<>();
        boolean onlyCollections = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof SystemCollectionsFolder) {
                collectionNodes.add((SystemCollectionsFolder) selNodes[i]);
            }
            else {
                onlyCollections = false;
            }
        }
       
        // With no system-collections folder selected, only refresh is offered: a single node of
        // another type gets refresh, and two such nodes get nothing.
        if (collectionNodes.isEmpty()) {
        	perms.refresh = selNodes.length == 1;
        	return perms;
        }

        // These flags do not depend on connection state or demo mode, unlike the other folder
        // flags.
        perms.paste = collectionNodes.size() == 1 && onlyCollections && clipboard.hasSystemCollections();
        perms.refresh = collectionNodes.size() == 1 && onlyCollections;
        perms.intelliShell = collectionNodes.size() == 1 && onlyCollections;
        perms.sql = collectionNodes.size() == 1 && onlyCollections;
        perms.export = isSameConnectionSelection();
        perms.importData = collectionNodes.size() == 1 && onlyCollections;
        perms.serverInfo = collectionNodes.size() == 1 && onlyCollections;
    
        return perms;
    }

    private void addSystemFolderMenu(Menu menu) {
    	MenuState perms = buildContainerFlags();
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Collections...");
        }
        
        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Collections...", true);
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }
        
        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

  /**
   * Flags for index nodes. The int counters act as booleans, with 1 for true; allViews drops to 0
   * as soon as a node that is not an index is selected.
   */
  public MenuState getConnectionMenuState() {
    MenuState state = new MenuState();
    List list = new ArrayList();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      boolean sameConnection = allSameConnection(os);
      int allViews = 1;
      for (Object o : os) {
        if (o instanceof DatabaseViewNode) {
          list.add((DatabaseViewNode) o);
        } else {
          allViews = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // licenseInactive is 1 when hasActiveLicense is false; notRestricted is 1 when
      // ConnectionChecks.isRestricted is false for the index list.
      int licenseInactive = !ConnectionManagerUtil.hasActiveLicense() ? 1 : 0;
      int notRestricted = !ConnectionChecks.isRestricted(list) ? 1 : 0;
      // openDirect and singleSelected take the same value: one index on one connection, with
      // nothing else selected.
      state.openDirect = state.singleSelected = sameConnection && allViews != 0 && list.size() == 1;
      state.openDirectAlt = state.openDirect;
      // Edit and hide need a single writable index on an unrestricted connection.
      state.showPrimary = notRestricted != 0 && sameConnection && allViews != 0 && list.size() == 1
          && !((DatabaseViewNode) list.get(0)).isReadOnly();
      // visible chooses between the hide and unhide labels; it is true for a single unrestricted
      // index that is not hidden.
      state.visible = notRestricted != 0 && list.size() == 1 && !((DatabaseViewNode) list.get(0)).isHidden();
      state.showOptions = notRestricted != 0 && sameConnection && allViews != 0;
      // showCopy and showPaste are set from licenseInactive and allViews.
      state.showCopy = licenseInactive != 0 && allViews != 0;
      state.showPaste = licenseInactive != 0 && allViews != 0;
      state.multiple = list.size() > 1;
      // One read-only index turns off drop and the copy-index entry for the whole selection.
      for (DatabaseViewNode view : (List<DatabaseViewNode>)list) {
        if (view.isReadOnly()) {
          state.showOptions = false;
          state.showPaste = false;
          break;
        }
      }
      return state;
    }
    return state;
  }

  /**
   * showCopy adds Copy Name, showPaste adds the Copy Index entry, showOptions adds the drop entry,
   * and showPrimary adds edit and hide.
   */
  private void addConnectionMenuItems(Menu menu) {
    MenuState state = getConnectionMenuState();
    if (state.showCopy) {
      addCopyNameMenuItem(menu, state);
    }
    if (state.showPaste) {
      addCopyIndexItem(menu, state);
      MenuUtil.addSeparatorIfMissing(menu);
    }
    if (state.showOptions) {
      addDropIndexItem(menu, state);
    }
    if (state.showPrimary) {
      addEditIndexItem(menu);
      addHideIndexItem(menu, state);
    }
    MenuUtil.addSeparatorIfMissing(menu);
  }

  /**
   * Flags for Indexes folders; the int counters act as booleans.
   */
  public MenuState getCollectionMenuState2() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      boolean sameConnection = allSameConnection(os);
      int allCollections = 1;
      int allUserOwned = 1;
      for (Object o : os) {
        if (o instanceof IndexesFolder) {
          CollectionNode node = ((IndexesFolder) o).getCollection();
          // allUserOwned stays 1 only while ConnectionChecks.isUserOwned is false for every
          // selected folder's collection; one such collection sets it to 0 for the rest of the
          // loop.
          allUserOwned = allUserOwned != 0 && !ConnectionChecks.isUserOwned(node) ? 1 : 0;
        } else {
          allCollections = 0;
        }
      }
      state.isCollectionSelection = sameConnection && allCollections != 0;
      // onlyIndexes is 1 when the clipboard holds indexes and no databases, buckets, system
      // collections, views or collections.
      int onlyIndexes = !clipboard.hasMixedItems() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() &&
          !clipboard.hasViews() && !clipboard.hasCollections() && clipboard.hasIndexes() ? 1 : 0;
      // Paste needs at most one folder and a clipboard of indexes only; add index needs exactly
      // one folder on one connection.
      state.showPasteCollections = allUserOwned != 0 && os.length <= 1 && allCollections != 0 && onlyIndexes != 0;
      state.showAddIndex = allUserOwned != 0 && sameConnection && allCollections != 0 && os.length == 1;
      return state;
    }
    return state;
  }

  /**
   * Adds add index, then paste, then refresh; the refresh entry needs only folders on one
   * connection.
   */
  private void addCollectionMenuItems2(Menu menu) {
    MenuState state = getCollectionMenuState2();
    if (state.showAddIndex) {
      addPlainItem(menu, "Add Inde&x...");
    }
    if (state.showPasteCollections) {
      MenuUtil.addSeparatorIfMissing(menu);
      addPasteCollectionsMenuItem(menu);
    }
    if (state.isCollectionSelection) {
      MenuUtil.addSeparatorIfMissing(menu);
      addCollectionRefreshItem(menu);
    }
  }

  /**
   * Flags for replica member nodes. Only a single ReplicaTreeItem sets anything, and two or more
   * selected nodes return empty flags.
   */
  public MenuState getScriptMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      if (os.length > 1) {
        return state;
      }
      // Any other single node returns empty flags.
      if (os[0] instanceof ReplicaTreeItem) {
        state.singleSelected = true;
        state.openDirect = true;
        state.showCopy = true;
      }
      return state;
    }
    return state;
  }

  private void addScriptMenuItems(Menu menu) {
    MenuState state = getScriptMenuState();
    if (state.singleSelected) {
      // The direct shell entry becomes the default when its license feature allows it; otherwise
      // the method returns null and no default is set.
      MenuItem item = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
      if (item != null) {
        menu.setDefaultItem(item);
      }
    }
    if (state.openDirect) {
      addOpenDirectConnectionItem(menu);
      MenuUtil.addSeparatorIfMissing(menu);
    }
    if (state.showCopy) {
      addCopyNameMenuItem(menu, state);
      MenuUtil.addSeparatorIfMissing(menu);
    }
  }

  /**
   * Flags for functions folders: all four entries need exactly one folder and nothing else.
   */
  public MenuState getFunctionMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allFunctions = 1;
      for (Object o : os) {
        if (o instanceof FunctionsFolder) {
          list.add((FunctionsFolder) o);
        } else {
          allFunctions = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // All four flags take the same value.
      state.showEdit = list.size() == 1 && allFunctions != 0;
      state.showEditFunctions = list.size() == 1 && allFunctions != 0;
      state.showRefresh = list.size() == 1 && allFunctions != 0;
      state.showServerInfo = list.size() == 1 && allFunctions != 0;
      return state;
    }
    return state;
  }

  /**
   * Edit stored functions comes before add function; server info and refresh each get a separator
   * before them.
   */
  private void addFunctionMenuItems(Menu menu) {
    MenuState state = getFunctionMenuState();
    if (state.showEditFunctions) {
      addSimpleItem(menu, "Edit Stored &Functions");
    }
    if (state.showEdit) {
      addAddStoredFunctionItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshMenuItem(menu);
    }
  }

  /**
   * Flags for stored functions. Edit is offered for any number of functions, rename only for one,
   * and remove when all of them are in one database of one connection.
   */
  public MenuState getDocumentMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      boolean allProcedures = true;
      for (Object o : os) {
        if (o instanceof ProcedureItem) {
          list.add((ProcedureItem) o);
        } else {
          allProcedures = false;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // 1 when all nodes share one connection and one database.
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.multiple = list.size() > 1;
      state.showPrimary = allProcedures;
      state.showRename = list.size() == 1 && allProcedures;
      state.showOptions = sameSchema != 0 && allProcedures;
      state.showServerInfo = list.size() == 1 && allProcedures;
      return state;
    }
    return state;
  }

  private void addDocumentMenuItems(Menu menu) {
    MenuState state = getDocumentMenuState();
    if (state.showPrimary) {
      // addEditFunctionItem has no license check and returns its item, so the accelerator and the
      // default are set without a null test.
      ContextMenuItem item = addEditFunctionItem(menu, state);
      // 13 is the Enter key
      item.setAccelerator(13);
      menu.setDefaultItem(item);
    }
    if (state.showRename) {
      addRenameFunctionItem(menu);
    }
    if (state.showOptions) {
      addRemoveFunctionItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  /**
   * Flags for users folders: every entry needs exactly one folder and nothing else.
   */
  public MenuState getUserMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allUsers = 1;
      for (Object o : os) {
        if (o instanceof ConnectionGroupNode) {
          list.add((ConnectionGroupNode) o);
        } else {
          allUsers = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      state.showEdit = list.size() == 1 && allUsers != 0;
      state.showManageUsers = list.size() == 1 && allUsers != 0;
      state.showRefresh = list.size() == 1 && allUsers != 0;
      state.showServerInfo = list.size() == 1 && allUsers != 0;
      return state;
    }
    return state;
  }

  /**
   * Add User opens the user dialog for the selected folder through editFunction.
   */
  private void addUserMenuItems(Menu menu) {
    MenuState state = getUserMenuState();
    if (state.showManageUsers) {
      addManageUsersMenuItem(menu);
    }
    if (state.showEdit) {
      addAddUserItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshMenuItem(menu);
    }
  }

  /**
   * Flags for user nodes. Show and drop work on several users of one database; edit needs a single
   * user.
   */
  public MenuState getIndexMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allUsers = 1;
      for (Object o : os) {
        if (o instanceof UserNode) {
          list.add((UserNode) o);
        } else {
          allUsers = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.multiple = list.size() > 1;
      state.showManageUsers = sameSchema != 0 && allUsers != 0;
      // showPrimary is true for a single user whatever the schema test says.
      state.showPrimary = !state.multiple && allUsers != 0;
      state.showOptions = sameSchema != 0 && allUsers != 0;
      state.showServerInfo = list.size() == 1 && allUsers != 0;
      return state;
    }
    return state;
  }

  private void addIndexMenuItems(Menu menu) {
    MenuState state = getIndexMenuState();
    if (state.showManageUsers) {
      // The show entry becomes the default item, reached with the Enter key.
      ContextMenuItem item = addShowUserItem(menu, state);
      if (item != null) {
        // 13 is the Enter key
        item.setAccelerator(13);
        menu.setDefaultItem(item);
      }
    }
    if (state.showPrimary) {
      addEditUserItem(menu);
    }
    if (state.showOptions) {
      addRemoveUserItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  /**
   * Flags for roles folders: every entry needs exactly one folder and nothing else.
   */
  public MenuState getRoleMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allRoleGroups = 1;
      for (Object o : os) {
        if (o instanceof RoleGroupNode) {
          list.add((RoleGroupNode) o);
        } else {
          allRoleGroups = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      state.showEdit = list.size() == 1 && allRoleGroups != 0;
      state.showManageRoles = list.size() == 1 && allRoleGroups != 0;
      state.showRefresh = list.size() == 1 && allRoleGroups != 0;
      state.showServerInfo = list.size() == 1 && allRoleGroups != 0;
      return state;
    }
    return state;
  }

  private void addRoleMenuItems(Menu menu) {
    MenuState state = getRoleMenuState();
    if (state.showManageRoles) {
      addManageRolesItem(menu, "&Manage Roles", true);
    }
    if (state.showEdit) {
      addAddRoleItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshMenuItem(menu);
    }
  }

  /**
   * Flags for role nodes. hasBuiltin becomes 1 when any selected role's source kind is BUILTIN,
   * and that alone removes the remove entry.
   */
  public MenuState getDatabaseMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allRoles = 1;
      int hasBuiltin = 0;
      for (Object o : os) {
        if (o instanceof RoleNode) {
          list.add((RoleNode) o);
          if (((RoleNode)o).getRoleSource().getKind() == RoleSource.BUILTIN) {
            hasBuiltin = 1;
          }
        } else {
          allRoles = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.multiple = list.size() > 1;
      state.showManageRoles = sameSchema != 0 && allRoles != 0;
      state.showPrimary = !state.multiple && allRoles != 0;
      // Example: two user roles of one database allow removal, but adding one built-in role to the
      // selection removes it while show stays.
      state.showOptions = sameSchema != 0 && allRoles != 0 && hasBuiltin == 0;
      state.showServerInfo = list.size() == 1 && allRoles != 0;
      return state;
    }
    return state;
  }

  private void addDatabaseMenuItems(Menu menu) {
    MenuState state = getDatabaseMenuState();
    if (state.showManageRoles) {
      ContextMenuItem item = addShowRoleItem(menu, state);
      if (item != null) {
        // 13 is the Enter key
        item.setAccelerator(13);
        menu.setDefaultItem(item);
      }
    }
    if (state.showPrimary) {
      addEditRoleItem(menu);
    }
    if (state.showOptions) {
      addRemoveRoleItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  /**
   * Selecting this entry calls refreshSelectedItem directly, the same method its shortcut runs.
   */
  protected void addRefreshMenuItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> refreshSelectedItem()));
  }

  /**
   * License handling shared by the tool entries below. When isAvailable is false, the entry is
   * left out entirely. When the feature is available but the variant is "B" and hasFeature is
   * false, the entry is added disabled, with a tooltip naming the minimum edition.
   */
  protected void addCompareMenuItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COMPARE_AND_SYNC)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Co&mpare To...");
    item.setImage(IconRegistry2.getIcon(IconKey.DCS));
    item.addSelectionListener(new CompareToListener(this));
    if (edition.equals("B") &&
        !LicenseChecker.hasFeature(LicenseFeature.COMPARE_AND_SYNC)) {
      item.setEnabled(false);
      item.setToolTipText("This tool is available from Studio 3T " +
          LicenseFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
    }
  }

  /**
   * The enabled argument is passed straight to the item; the callers here pass true.
   */
  protected void addCurrentOperationsMenuItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.CURRENT_OPERATIONS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Current &Operations");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new ActionVwAction(this));
  }

  protected void addCollectionStatisticsItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COLLECTION_STATISTICS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Collection S&tatistics");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new CollectionStatisticsListener(this));
  }

  /**
   * The runnable is handed to QueryProfilerListener; this entry sets no license tooltip.
   */
  protected void addQueryProfilerMenuItem(Menu menu, Runnable runnable) {
    if (!LicenseChecker.isAvailable(LicenseFeature.QUERY_PROFILER)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Query Profiler");
    item.setImage(IconRegistry2.getIcon(IconKey.QueryProfiler));
    item.addSelectionListener(new QueryProfilerListener(this, runnable));
  }

  protected void addDatabaseStatisticsItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.DATABASE_STATISTICS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("D&B Statistics");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new PpMenuAction(this));
  }

  protected void addStoredFunctionsItem(Menu menu, boolean enabled) {
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText("Add / Edit Stored Functions");
    item.addSelectionListener(new StoredFunctionsListener(this));
    item.setEnabled(enabled);
  }

  protected void addManageRolesItem(Menu menu, String label, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.ROLES_TAB)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new PkMenuAction(this));
  }

  protected void addManageUsersMenuItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.USERS_TAB)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText("Manage &Users");
    item.addSelectionListener(new ManageUsersListener(this));
  }

  protected void addGridFsBucketItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);

    item.initialize();
    item.setText("Add GridFS &Bucket...");
    item.setEnabled(enabled);
    item.addSelectionListener(new ShowStatusSelectionListener(this));
  }

  protected void addAggregationEditorMenuItem(Menu menu, String label, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.AGGREGATION_EDITOR)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setImage(IconRegistry2.getIcon(IconKey.ViewAdd));
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new ToolActionListener2(this));
  }

  /**
   * The label is inflected from multiple, and the entry is disabled when dropDisabled is set; the
   * database drop shortcut is shown next to it.
   */
  protected void addDropDatabaseMenuItem(Menu menu, MenuState state) {
    ContextMenuItem item = new ContextMenuItem(menu, 8);

    item.initialize();
    item.setText("&Drop " + BinaryTypeNames.formatName("Database", !state.multiple));
    item.setEnabled(!state.dropDisabled);
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_DROP);
    item.addSelectionListener(new DropDatabaseSelectionAdapter(this));
  }

  /**
   * The Export entry of a node menu: the label comes from the caller, and the export of the
   * selected nodes (or the export wizard when none can be exported) runs through exportSelected.
   */
  protected void addTextMenuItem(Menu menu, String text) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText(text);
    item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> exportSelected()));
  }

  protected void addLabeledMenuItem(Menu menu, String label, boolean enabled) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new LabeledActionListener(this));
  }

  private void addRefreshSelectionItem(Menu menu, String label) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);

    item.initialize();
    item.setText(label);
    item.addSelectionListener(new RefreshSelectionListener(this));
  }

  /**
   * The label takes its noun from the clipboard's toString, so it describes whatever was copied
   * last; the entry is disabled when the clipboard is empty.
   */
  protected void addPasteCollectionsMenuItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText("&Paste " + clipboard.toString());
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
    item.setEnabled(!clipboard.isEmpty());
    item.addSelectionListener(new ActionSelectionAdapter(this));
  }

  /**
   * The label is singular when exactly one database was copied and plural otherwise.
   */
  private void addPasteDatabasesMenuItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText("&Paste " + BinaryTypeNames.formatName("Database", clipboard.mixedItems.size() == 1));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES);
    item.addSelectionListener(new PasteDatabasesListener(this));
  }

  /**
   * Name is singular for one node and plural when multiple is set. The shortcut shown is the Copy
   * Name binding from createActionBindings.
   */
  protected void addCopyNameMenuItem(Menu menu, MenuState state) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText("Cop&y " + BinaryTypeNames.formatName("Name", !state.multiple));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_COPY_NAME);
    item.addSelectionListener(new CopyNameListener(this));
  }

  private void addExportUriMenuItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);

    item.initialize();
    item.setText("Export URI...");
    item.addSelectionListener(new ExportUriListener(this));
  }

  private void addRunnableMenuItem(Menu menu, String label, Runnable runnable) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText(label);
    item.addSelectionListener(new RunnableSelectionAdapter(this, runnable));
  }

  /**
   * Returns null when the SQL feature is unavailable; callers test for null before setting the
   * Enter accelerator.
   */
  protected ContextMenuItem addOpenSqlMenuItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.SQL_QUERY)) {
      return null;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Open SQL");
    item.setImage(IconRegistry2.getIcon(IconKey.SQLQuery));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_OPEN_SQL);
    item.addSelectionListener(new ConnectionTreeSelector(this));
    if (edition.equals("B") &&
        !LicenseChecker.hasFeature(LicenseFeature.SQL_QUERY)) {
      item.setEnabled(false);
      item.setToolTipText("This tool is available from Studio 3T " +
          LicenseFeature.SQL_QUERY.minimumEnablingEdition().displayString());
    }
    return item;
  }

  /**
   * Same label and shortcut as addRefreshMenuItem, but selection goes to ActionSelectionListener.
   * The system-collection menu uses it.
   */
  protected void addRefreshConnectionItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(new ActionSelectionListener(this));
  }

  /**
   * Refresh entry of the Indexes folder menu, using DelegateSelectionListener.
   */
  private void addCollectionRefreshItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(new DelegateSelectionListener(this));
  }
   
  /**
   * The plural argument is negated before inflection, so passing false asks for the singular
   * label.
   */
  protected void addCopyCollectionItem(final Menu menu, boolean plural)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Collection", !plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyCollectionAction(this));
  }

  protected void addCollectionStatisticsItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_STATISTICS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Collection S&tatistics");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.EditCallback(this));
  }

  /**
   * The clear and drop entries show the clear and drop shortcuts, so the menu names the keys that
   * createActionBindings handles.
   */
  protected void addClearCollectionItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("C&lear " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.multiple));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_CLEAR);
    nextItem.addSelectionListener(new app.eldanex.gui.ClearCollectionAction(this));
  }

  protected void addDropCollectionItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.multiple));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.DropCollectionAction(this));
  }

  protected void addRenameCollectionItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Rena&me Collection...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.RenameTask(this));
  }
  
  protected void addMapReduceItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.MAP_REDUCE)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Open &Map-Reduce");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.MapReduceColor));
    nextItem.addSelectionListener(new app.eldanex.gui.RenameResultCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.MAP_REDUCE))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.MAP_REDUCE.minimumEnablingEdition().displayString());
    }
  }

  /**
   * Returns null when the aggregation feature is unavailable, so callers test for null before they
   * use the item.
   */
  protected t3.utils.gui.ContextMenuItem addAggregationEditorItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.AGGREGATION_EDITOR)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText("Open &Aggregation Editor");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Aggregation));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
    nextItem.addSelectionListener(new app.eldanex.gui.AddFieldCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.AGGREGATION_EDITOR))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
    }
    
    return nextItem;
  }

  protected void addCollectionCustomPageSizeItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Open Collection With Custom &Page Size...");
    nextItem.addSelectionListener(new app.eldanex.gui.AddFieldArrayCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.COLLECTION_TAB))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
    }
  }

  /**
   * Returns null when the collection tab feature is unavailable; addDatabaseMenu tests for null
   * before it makes the entry the default.
   */
  protected t3.utils.gui.ContextMenuItem addOpenCollectionTabItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Collection));
    nextItem.setText("&Open Collection Tab");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
    nextItem.addSelectionListener(new app.eldanex.gui.ShowConnectionTreeAdapter(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.COLLECTION_TAB))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
    }
    
    return nextItem;
  }
  
  /**
   * There is no variant check here: with the GridFS tab feature available the entry is added
   * enabled, and without it null is returned.
   */
  protected t3.utils.gui.ContextMenuItem addOpenGridFsViewItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText("&Open GridFS View");

    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenGridFsViewAction(this));
    return nextItem;
  }

  /**
   * The view entries reuse the collection tab license feature.
   */
  private void addOpenViewCustomPageSizeItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Open &View With Custom Page Size...");
    nextItem.addSelectionListener(new app.eldanex.gui.UpdateCallbackFromJson(this));
  }

  /**
   * Returns null without the collection tab feature; addSingleItemMenu tests for null before it
   * makes the entry the default.
   */
  private t3.utils.gui.ContextMenuItem addOpenViewTabItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Collection));
    nextItem.setText("&Open View Tab");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
    nextItem.addSelectionListener(new app.eldanex.gui.OpenViewTabAction(this));
    
    return nextItem;
  }

  private void addCopyViewItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("View", !ymd.multiple));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.RemoveElementCallback(this));
  }

  private void addEditViewItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.AGGREGATION_EDITOR)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Edit View");
    nextItem.addSelectionListener(new app.eldanex.gui.EditViewAction(this));
  }

  private void addRenameViewItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Rena&me View...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.WindowActionListener(this));
  }

  private void addDropViewItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("View", !ymd.multiple));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.MenuSelectionListener(this));
  }

  protected void addReschemaItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.RESCHEMA)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Reschema...");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Reschema));
    nextItem.addSelectionListener(new app.eldanex.gui.JsonUpdateTask(this));

    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.RESCHEMA))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.RESCHEMA.minimumEnablingEdition().displayString());
    }
  }

  /**
   * The parameter named plural holds the noun to inflect, while ymd.multiple picks the singular or
   * plural form of the label.
   */
  protected void addDataMaskingItem(Menu menu, app.eldanex.gui.MenuState ymd, String plural)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.DATA_MASKING)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    // Passes !ymd.multiple, following the same rule as the other inflected labels, with true meaning
    // a single selected item.
    nextItem.setText("Mask " + t3.utils.BinaryTypeNames.inflect(plural, !ymd.multiple));
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.DataMasking));
    nextItem.addSelectionListener(new app.eldanex.gui.DataMaskingAction(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.DATA_MASKING))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.DATA_MASKING.minimumEnablingEdition().displayString());
    }
  }
  
  private void addCopyBucketItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Bucket", !ymd.multiple));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyBucketAction(this));
  }

  private void addDropBucketItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("Bucket", !ymd.multiple));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.DropBucketListener(this));
  }
  
  /**
   * Used for the stored-functions entries. It has no license check, so it does not return null.
   */
  private t3.utils.gui.ContextMenuItem addSimpleItem(Menu menu, String text)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.InsertTask(this));

    return nextItem;
  }

  protected t3.utils.gui.ContextMenuItem addCopyCollectionItemForNode(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.multiple));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.ProgressListener(this));
    return nextItem;
  }

  protected void addAnalyzeSchemaItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.SCHEMA_EXPLORER)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Analyze Schema...");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.SchemaExplorer));
    nextItem.addSelectionListener(new app.eldanex.gui.AnalyzeSchemaAction(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.SCHEMA_EXPLORER))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
    }
  }
  
  /**
   * Returns null when the shell feature is unavailable; callers that set an accelerator or a
   * default test for null first.
   */
  protected org.eclipse.swt.widgets.MenuItem addIntelliShellItem(Menu menu, String text)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.INTELLISHELL)) return null;

    org.eclipse.swt.widgets.MenuItem intelliShellItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    intelliShellItem.setText(text);
    intelliShellItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.IntelliShell));
    t3.utils.accel.ShortcutUtils.bind(intelliShellItem, t3.utils.accel.ActionIds.MAIN_MENU_FILE_OPEN_INTELLISHELL);
    intelliShellItem.addSelectionListener(new app.eldanex.gui.ConnectionTreeSelectionAdapter(this));
    return intelliShellItem;
  }
  
  protected void addValueSearchItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.VALUE_SEARCH)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Search));
    nextItem.setText("Search in...");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_FILE_OPEN_VALUESEARCH);
    nextItem.addSelectionListener(new app.eldanex.gui.UpdateTask(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.VALUE_SEARCH))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.VALUE_SEARCH.minimumEnablingEdition().displayString());
    }
  }
  
  private void addAddDatabaseItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Add Database...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.AddDatabaseAction(this));
  }
  
  private void addRefreshSelectedItemMenu(Menu menuConnection)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menuConnection, SWT.NONE);
    nextItem.setText("Refres&h Selected Item");
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    nextItem.addSelectionListener(new app.eldanex.gui.RefreshSelectedItemAction(this));
  }
  
  private void addCopyAllCollectionsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Collections");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CloseSelectionListener(this));
  }
  
  protected void addDatabaseCollectionItem(final Menu menu, String text, boolean enabled)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.setEnabled(enabled);
    nextItem.addSelectionListener(new app.eldanex.gui.ConnectionTreeAction(this));
  }

  /**
   * The entry is shown but disabled while the state is locked.
   */
  protected void addCopyDatabaseItem(final Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Copy " + t3.utils.BinaryTypeNames.inflect("Database", !ymd.multiple));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES);
    nextItem.setEnabled(!ymd.locked);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyDatabaseAction(this));
  }
  
  protected void addCopyAllItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy All Collections/Views/Buckets");
    nextItem.setEnabled(!ymd.locked);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyAllItemsAction(this));
  }
  
  private void addCopyViewsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Views");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyViewsAction(this));
  }
  
  private void addCopyBucketsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Bucket(s)");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyBucketsAction(this));
  }
  
  private void addAddBucketItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Add Bucket...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.AddBucketAction(this));
  }
  
  /**
   * Builds the label by hand rather than through inflect, giving "Index" or "Indexes" according to
   * ymd.multiple.
   */
  private void addDropIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Drop " + (ymd.multiple ? "Indexes" : "Index"));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_DROP);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenWindowSelectionListener(this));
  }
  
  /**
   * The label follows the visible flag of getConnectionMenuState, Hide when visible and Unhide
   * otherwise, and the listener gets the same state.
   */
  private void addHideIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    if(ymd.visible)
      nextItem.setText("&Hide Index");
    else
      nextItem.setText("&Unhide Index");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.HideIndexAction(this, ymd));
  }
  
  private t3.utils.gui.ContextMenuItem addEditIndexItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Edit Index");
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_EDIT);
    nextItem.addSelectionListener(new app.eldanex.gui.EditIndexAction(this));

    return nextItem;
  }

  /**
   * Used for the Add Index entries. It has no license check, so it adds the item in every case.
   */
  protected t3.utils.gui.ContextMenuItem addPlainItem(Menu menu, String text)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.PlainItemAction(this));

    return nextItem;
  }

  private void addCopyIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Copy " + (ymd.multiple ? "&Indexes" : "&Index"));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyIndexAction(this));
  }
  
  private void addOpenDirectConnectionItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Open Direct Connection");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenDirectConnectionAction(this));
  }
  
  /**
   * Selecting it calls refreshFunctions, which opens a new-function editor in the stored-functions
   * panel.
   */
  private void addAddStoredFunctionItem(Menu menuObjectFolder) {
    final t3.utils.gui.ContextMenuItem addStoredFunctionItem = new t3.utils.gui.ContextMenuItem(menuObjectFolder, SWT.PUSH);
    addStoredFunctionItem.setText("&Add Stored Function");
    addStoredFunctionItem.addSeparator();
    addStoredFunctionItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> refreshFunctions()));
  }

    /**
     * The function entries below build their labels with pluralize and !multiple.
     */
    private void addRemoveFunctionItem(Menu menu, MenuState menuState) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        func.setText("&Remove " + BinaryTypeNames.pluralize("Function", !menuState.multiple) + "...");
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> removeFunctions()));
    }

    private void addRenameFunctionItem(Menu menu) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        func.setText("Re&name Function");
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> renameFunction()));
    }

    private ContextMenuItem addEditFunctionItem(Menu menu, MenuState menuState) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        func.setText("&Edit " + BinaryTypeNames.pluralize("Function", !menuState.multiple));
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> updateFunctionList()));
        return func;
    }

    /**
     * Add User, Drop User and Edit User call editFunction, dropUsers and editUserPrivileges.
     */
    private void addAddUserItem(Menu menu) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Add User...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editFunction()));
    }

    private void addRemoveUserItem(Menu menu, MenuState menuState) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Drop " + BinaryTypeNames.pluralize("User", !menuState.multiple) + "...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> dropUsers()));
    }

    private void addEditUserItem(Menu menu) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Edit User...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editUserPrivileges()));
    }

    /**
     * The show entries for users and for roles both end in activateSelected, which acts on the
     * first selected node.
     */
    private ContextMenuItem addShowUserItem(Menu menu, MenuState menuState) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.applyDefaults();
        user.setText("Show &" + BinaryTypeNames.pluralize("User", !menuState.multiple));
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> activateSelected()));
        return user;
    }

    /**
     * The role entries call addUserRole, removeRoles and editRole.
     */
    private void addAddRoleItem(Menu menu) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Add Role...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> addUserRole()));
    }

    private void addRemoveRoleItem(Menu menu, MenuState menuState) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Remove " + BinaryTypeNames.pluralize("Role", !menuState.multiple) + "...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> removeRoles()));
    }

    private void addEditRoleItem(Menu menu) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Edit/View Role...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editRole()));
    }

    private ContextMenuItem addShowRoleItem(Menu menu, MenuState menuState) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.applyDefaults();
        role.setText("Show &" + BinaryTypeNames.pluralize("Role", !menuState.multiple));
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> activateSelected()));
        return role;
    }

    /**
     * The two flags add an extra separator before or after the submenu. addCollectionsFolderMenu
     * asks for one before it; the view and connection menus ask for one after it.
     */
    private void addSqlMigrationItems(Menu menu, MenuState menuState, boolean addSeparatorBefore, boolean addSeparatorAfter) {
        // The whole submenu, including its separators, is skipped when neither migration direction
        // applies or when the license hides the feature. SQL -> MongoDB imports into the selection
        // and MongoDB -> SQL exports it, so the two directions follow the import and export flags.
        boolean isVisible = menuState.importData || menuState.export;
        if (!isVisible) {
            return;
        }
        // isFeatureVisible hides the submenu completely, while the variant check below only
        // disables it.
        boolean licenseValid = LicenseChecker.isFeatureVisible(LicenseFeature.SQL_MIGRATION);
        if (licenseValid) {
            if (addSeparatorBefore) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
            ContextMenuItem cascadeItem = new ContextMenuItem(menu, SWT.CASCADE);
            cascadeItem.applyDefaults();
            cascadeItem.setText("&SQL Migration");
            if (edition.equals("B") && !LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
                // The cascade stays visible but disabled, and its entries are still built.
                cascadeItem.setEnabled(false);
                cascadeItem.setToolTipText("This tool is available from DataForge " + LicenseFeature.SQL_MIGRATION.minimumEnablingEdition().displayString());
            }
            // Each migration direction gets its own entry in the submenu, enabled separately:
            // import enables the first, export the second.
            Menu subMenu = new Menu(menu);
            cascadeItem.setMenu(subMenu);
            ContextMenuItem migrationItem = new ContextMenuItem(subMenu, SWT.NONE);
            migrationItem.applyDefaults();
            migrationItem.setText("SQL \u2192 MongoDB Migration");
            migrationItem.addSelectionListener(new MigrationToMongoAction(this));
            migrationItem.setEnabled(menuState.importData);
            ContextMenuItem menuItem = new ContextMenuItem(subMenu, SWT.NONE);
            menuItem.applyDefaults();
            menuItem.setText("MongoDB \u2192 SQL Migration");
            menuItem.addSelectionListener(new MigrationToSqlAction(this));
            menuItem.setEnabled(menuState.export);
            if (addSeparatorAfter) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
        }
    }

    /**
     * The starred toggle, built only for a single selected connection node whose connection is
     * open; anything else adds nothing, not even separators.
     */
    @Override
    protected void addStarredItems(Menu menu, MenuState menuState, boolean addSeparatorBefore, boolean addSeparatorAfter) {
        // Returns before any separator is added, so a multi-selection or a closed connection adds
        // nothing.
        ConnectionNode2 connectionNode2 = getOpenSelectedNode();
        if (connectionNode2 == null) {
            return;
        }
        // The separators depend only on the selected node, not on the feature flag, so with
        // STARRED_ITEMS off they are still added, around an empty spot.
        if (addSeparatorBefore) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
            ContextMenuItem add = new ContextMenuItem(menu, SWT.PUSH);
            // isStarred returns a Boolean that may be null; null and false both give the label Add
            // to Starred.
            add.setText(connectionNode2.isStarred() != null && connectionNode2.isStarred() != false ? "Remove from Starred" : "Add to Starred");
            add.applyDefaults();
            add.addSelectionListener(new ToggleSelectionListener(this, connectionNode2));
        }
        if (addSeparatorAfter) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /** The selected node when it is the only one and its connection is open, else null. */
    private ConnectionNode2 getOpenSelectedNode() {
        Object selectedObject = getSingleSelectedObject();
        if (selectedObject instanceof ConnectionNode2) {
            Connection2 connection2 = ((ConnectionNode2) selectedObject).getConnection();
            if (connection2 != null && !connection2.isClosed()) {
                return (ConnectionNode2) selectedObject;
            }
        }
        return null;
    }

    /** The Aliases / Notes submenu, for the same selections as the starred toggle. */
    @Override
    protected void addNotesItems(Menu menu, MenuState menuState, boolean addSeparatorBefore, boolean addSeparatorAfter) {
        // The selected object is read once for the root-node tests; getOpenSelectedNode decides
        // whether the submenu is built at all.
        Object selectedObject = getSingleSelectedObject();
        {
            ConnectionNode2 connectionNode2 = getOpenSelectedNode();
            if (connectionNode2 != null) {
                if (addSeparatorBefore) {
                    new MenuItem(menu, SWT.SEPARATOR);
                }
                ContextMenuItem item = new ContextMenuItem(menu, SWT.CASCADE);
                item.applyDefaults();
                item.setText("Aliases / Notes");
                Menu aliasMenu = new Menu(menu);
                item.setMenu(aliasMenu);
                // Alias entries need the aliases feature flag, a node that is not a
                // ConnectionRootNode, and a visible license feature. Remove and Copy appear only
                // when the node already has an alias.
                if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(selectedObject instanceof ConnectionRootNode) && LicenseChecker.isFeatureVisible(LicenseFeature.ITEM_ALIAS)) {
                    ContextMenuItem item2 = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    item2.setText(connectionNode2.getAlias() == null ? "Add Alias" : "Edit Alias");
                    item2.applyDefaults();
                    item2.addSelectionListener(new AliasAction(this, connectionNode2));
                    if (connectionNode2.getAlias() != null) {
                        ContextMenuItem clearAlias = new ContextMenuItem(aliasMenu, SWT.PUSH);
                        clearAlias.setText("Remove Alias");
                        clearAlias.applyDefaults();
                        clearAlias.addSelectionListener(new RunActionListener2(this));
                        addRunnableMenuItem(aliasMenu, "Copy Alias", this::copyAlias);
                    }
                }
                // Note entries apply the same three tests, using the annotations flag and feature.
                if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(selectedObject instanceof ConnectionRootNode) && LicenseChecker.isFeatureVisible(LicenseFeature.ITEM_ANNOTATIONS)) {
                    ContextMenuItem item3 = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    item3.setText(connectionNode2.getNote() == null ? "Add Note" : "Edit Note");
                    item3.applyDefaults();
                    item3.addSelectionListener(new ItemEnabledListener(this, connectionNode2));
                    if (connectionNode2.getNote() != null) {
                        ContextMenuItem clearNote = new ContextMenuItem(aliasMenu, SWT.PUSH);
                        clearNote.setText("Remove Note");
                        clearNote.applyDefaults();
                        clearNote.addSelectionListener(new WkMenuAction(this));
                        addRunnableMenuItem(aliasMenu, "Copy Note", this::copyAnnotations);
                    }
                }
                // The Labels entry depends only on its feature flag.
                if (FeatureFlags.ITEM_LABELS.isEnabled()) {
                    ContextMenuItem labels = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    labels.setText("Add Labels");
                    labels.applyDefaults();
                    labels.addSelectionListener(new ConnectionSelectAction(this));
                }
                // Drop the submenu entry when none of its items applied
                if (aliasMenu.getItemCount() == 0) {
                    item.dispose();
                }
                if (addSeparatorAfter) {
                    new MenuItem(menu, SWT.SEPARATOR);
                }
            }
        }
    }

    /**
     * Builds the right-click menu for the current selection: first the part for the first node's
     * type, then the Refresh All, color and disconnect entries shared by every selection.
     */
    @Override
    protected void buildContextMenu(Menu menu) {
        // Items left from an earlier build of this menu are disposed first, so entries are not
        // added twice.
        MenuItem[] items;
        for (MenuItem item : items = menu.getItems()) {
            item.dispose();
        }
        // An empty selection gets the Connect entry; the shared entries below are added whatever
        // is selected.
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            addConnectMenu(menu);
        } else {
            // The menu depends only on the first selected node, which is cast to ConnectionNode2,
            // so the first selected row must hold one. The branches are tested in order and the
            // first matching type wins; a type with no branch gets only the shared entries.
            ConnectionNode2 firstNode = (ConnectionNode2)objects[0];
            if (firstNode instanceof SystemCollectionItem) {
                addDatabaseMenu(menu);
            } else if (firstNode instanceof CollectionInfo) {
                addCollectionMenuItems(menu);
            } else if (firstNode instanceof DatabaseNode) {
                addDatabaseMenuItems2(menu);
            } else if (firstNode instanceof ConnectionRootNode) {
                addPasteMenu(menu);
            } else if (firstNode instanceof ViewItem) {
                addSingleItemMenu(menu);
            } else if (firstNode instanceof IndexesFolder) {
                addCollectionMenuItems2(menu);
            } else if (firstNode instanceof DatabaseViewNode) {
                addConnectionMenuItems(menu);
            } else if (firstNode instanceof ReplicaTreeItem) {
                addScriptMenuItems(menu);
            } else if (firstNode instanceof ViewsFolder) {
                addViewsFolderMenu(menu);
            } else if (firstNode instanceof DatabaseWrapperNode) {
                addCollectionsFolderMenu(menu);
            } else if (firstNode instanceof SystemCollectionsFolder) {
                addSystemFolderMenu(menu);
            } else if (firstNode instanceof BucketsFolder) {
                addBucketsFolderMenu(menu);
            } else if (firstNode instanceof BucketItem) {
                addBucketMenu(menu);
            } else if (firstNode instanceof FunctionsFolder) {
                addFunctionMenuItems(menu);
            } else if (firstNode instanceof ProcedureItem) {
                addDocumentMenuItems(menu);
            } else if (firstNode instanceof ConnectionGroupNode) {
                addUserMenuItems(menu);
            } else if (firstNode instanceof UserNode) {
                addIndexMenuItems(menu);
            } else if (firstNode instanceof RoleGroupNode) {
                addRoleMenuItems(menu);
            } else if (firstNode instanceof RoleNode) {
                addDatabaseMenuItems(menu);
            } else if (firstNode instanceof AccessorSource) {
                AccessorSource source = (AccessorSource)firstNode;
                ContextMenuItem accessorItem = new ContextMenuItem(menu, SWT.NONE);
                accessorItem.setText("Open Collection History");
                accessorItem.applyDefaults();
                accessorItem.addSelectionListener(new AccessorMenuAction(this, source));
            }
        }
        List openedConnections = this.getOpenedConnections();
        // Distinct connections of the selected nodes, with replica members left out. Five nodes of
        // connection A and one of B give a set of two.
        Set connectionsInSelection = Arrays.stream(objects).filter(ConnectionNode2.class::isInstance).map(ConnectionNode2.class::cast).filter(node -> !(node instanceof ReplicaTreeItem)).map(ConnectionNode2::getConnection).collect(Collectors.toSet());
        ContextMenuItem refreshItem = new ContextMenuItem(menu, SWT.NONE);
        refreshItem.setText("&Refresh All");
        refreshItem.applyDefaults();
        // Refresh All is enabled while any connection is open.
        refreshItem.setEnabled(!openedConnections.isEmpty());
        ShortcutUtils.bindShortcut(refreshItem, ActionIds.CONNECTION_TREE_REFRESH_ALL);
        // ActionVwRunner handles selection of the Refresh All entry.
        refreshItem.addSelectionListener(new ActionVwRunner(this));

        ConnectionColorMenu.getInstance().addColorMenu(menu, connectionsInSelection, objects);

        new MenuItem(menu, SWT.SEPARATOR);
        ContextMenuItem disconnect = new ContextMenuItem(menu, SWT.NONE);
        // The label is "Disconnect" when the selection touches exactly one connection, and
        // "Disconnect Selected" otherwise, including when it touches none.
        disconnect.setText(connectionsInSelection.size() == 1 ? "Disconnect" : "Disconnect Selected");
        disconnect.applyDefaults();
        disconnect.setEnabled(!connectionsInSelection.isEmpty());
        ShortcutUtils.bindShortcut(disconnect, ActionIds.CONNECTION_TREE_DISCONNECT);
        disconnect.addSelectionListener(new DisconnectAction(this));
        ContextMenuItem disconnectOthers = new ContextMenuItem(menu, SWT.NONE);
        disconnectOthers.setText("Disconnect Others");
        disconnectOthers.applyDefaults();
        // Enabled only when some but not all open connections are selected: three open with one
        // selected is enabled, three open with three selected is not.
        disconnectOthers.setEnabled(connectionsInSelection.size() > 0 && connectionsInSelection.size() < openedConnections.size());
        // The listener gets the opened list and the selection's connections as they were when the
        // menu was built.
        disconnectOthers.addSelectionListener(new ValueScope(this, openedConnections, connectionsInSelection));
        ContextMenuItem disconnectAll = new ContextMenuItem(menu, SWT.NONE);
        disconnectAll.setText("Disconnect All");
        disconnectAll.applyDefaults();
        disconnectAll.setEnabled(!openedConnections.isEmpty());
        // Disconnect All is handed the opened list built for this menu.
        disconnectAll.addSelectionListener(new ExportFormatter(this, openedConnections));
    }

    /**
     * Runs refreshConnections over the whole selection, then tells the views about the open
     * connections.
     */
    final void refreshAll() {
        this.refreshConnections(this.getSelectionData());
        this.notifyViews();
    }

    /**
     * Each view in both sets receives the current list of opened connections; a view held in both
     * sets is updated twice.
     */
    private void notifyViews() {
        for (DataView dataView : this.selectedConnections) {
            dataView.setOpenedConnections(this.getOpenedConnections());
        }
        for (DataView dataView : this.openedConnections) {
            dataView.setOpenedConnections(this.getOpenedConnections());
        }
    }

    public void refreshViews() {
        this.notifyViews();
    }

    public void closeViewsFor(Connection2 connection, String databaseName) {
        // Views are collected first and closed afterwards, so no tab is disposed while the sets
        // are being walked. A view matches when indexOfConnection finds the connection and
        // database, that is, returns anything but -1.
        ArrayList<DataView> viewsToClose = new ArrayList<DataView>();
        for (DataView dataView : this.selectedConnections) {
            if (dataView.indexOfConnection(connection, databaseName) == -1) continue;
            viewsToClose.add(dataView);
        }
        for (DataView dataView : this.openedConnections) {
            if (dataView.indexOfConnection(connection, databaseName) == -1) continue;
            viewsToClose.add(dataView);
        }
        // Only aggregation and view panels are closed, through their tabs; other matching views
        // stay open.
        for (DataView dataView : viewsToClose) {
            if (dataView instanceof AggregationPanel) {
                AggregationPanel aggregationPanel = (AggregationPanel)dataView;
                aggregationPanel.getTab().dispose();
                continue;
            }
            if (!(dataView instanceof ViewPanel)) continue;
            ViewPanel viewPanel = (ViewPanel)dataView;
            viewPanel.getTab().dispose();
        }
    }

    public void forwardEvent(Connection2 connection, DatabaseNode databaseName, ChangeEvent event, String collectionName) {
        this.eventViews.forEach(v -> v.onCollectionEvent(connection, databaseName, event, collectionName));
        // The collection listeners are copied first, so a tab may add or remove itself while it
        // handles the event.
        List.copyOf(collectionListeners).forEach(tab -> tab.onCollectionChanged(connection, databaseName, event, collectionName));
        // Every open connection is a Connection3, the last name of the chain, so the cast holds.
        this.queryTabs.forEach(tab -> tab.onDocumentRenamed((ServerConnection) connection, databaseName, event, collectionName));
    }

    /**
     * Database nodes send a null collection name, and collection-level ChangeEvent nodes send
     * their own name. Other node types notify no view.
     */
    public void notifyNodeChanged(ConnectionNode2 changedNode) {
        if (changedNode instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode)changedNode;
            this.nodeViews.forEach(v -> v.onNodeChanged(node.getConnection(), node.getName(), null));
        } else if (changedNode instanceof ChangeEvent) {
            ChangeEvent collectionItem = (ChangeEvent)changedNode;
            this.nodeViews.forEach(v -> v.onNodeChanged(collectionItem.getConnection(), collectionItem.getDatabaseName(), collectionItem.getName()));
        }
    }

    private void refreshObject(Object selectedObject) {
        this.refreshConnections(new Object[]{selectedObject});
    }

    /**
     * Each distinct connection of the selected nodes, with replica members left out, is passed
     * once to the connection app's disconnect.
     */
    private void refreshConnections(Object[] objects) {
        Arrays.stream(objects).filter(ConnectionNode2.class::isInstance).map(ConnectionNode2.class::cast).filter(node -> !(node instanceof ReplicaTreeItem)).map(ConnectionNode2::getConnection).collect(Collectors.toSet()).forEach(appWindow.getConnectionApp()::disconnect);
    }

    /**
     * Disconnects every open connection that is not in objects, tested with contains on the set,
     * and then updates the views once.
     */
    void disconnectOthers(List<Connection3> openedConnections, Set<Connection2> objects) {
        for (Connection3 connection2 : openedConnections) {
            if (objects.contains(connection2)) continue;
            appWindow.getConnectionApp().disconnect(connection2);
        }
        this.notifyViews();
    }

    /**
     * Only a ConnectionNode2 selection is reconnected, and the node is passed along with its
     * connection.
     */
    public void connectSelected() {
        Object selectedObject = this.getSelectedObject();
        if (selectedObject instanceof ConnectionNode2) {
            appWindow.getConnectionApp().reconnect(((ConnectionNode2)selectedObject).getConnection(), selectedObject);
        }
    }

    public void disconnectSelected() {
        Object selectedObject = this.getSelectedObject();
        // An empty selection passes a null connection and a null node to reconnect; otherwise the
        // first node must be a ConnectionNode2.
        Connection3 connection2 = selectedObject != null ? ((ConnectionNode2)selectedObject).getConnection() : null;
        appWindow.getConnectionApp().reconnect(connection2, selectedObject);
    }

    /**
     * Builds the Server Info submenu for the first selected node, which must be a ConnectionNode2.
     */
    protected void addServerInfoItems(Menu menu) {
        ContextMenuItem serverInfo = new ContextMenuItem(menu, SWT.CASCADE);
        serverInfo.setText("Server In&fo");
        serverInfo.applyDefaults();
        Menu menuInfo = new Menu(menu);
        serverInfo.setMenu(menuInfo);
        ConnectionNode2 node = (ConnectionNode2)this.getSelectedObject();
        List servers = node.getConnection().getServers();
        List replicas = (List) servers.stream().filter(member -> member instanceof ReplicaMember).collect(Collectors.toList());
        // Per-server submenus are built only for a connection in MULTIPLE mode with more than one
        // ReplicaMember. A three-member replica set gets submenus; a single server gets three
        // plain entries.
        if (node.getConnection().getConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && replicas.size() > 1) {
            Menu serverStatusChart = null;
            if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                ContextMenuItem chartItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
                serverStatusChart = new Menu(menuInfo);
                chartItem.setText("Server Status &Charts");
                chartItem.setMenu(serverStatusChart);
            }
            ContextMenuItem statusItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
            Menu serverStatus = new Menu(menuInfo);
            statusItem.setText("Server Stat&us");
            statusItem.setMenu(serverStatus);
            ContextMenuItem buildInfoItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
            Menu serverBuildInfo = new Menu(menuInfo);
            buildInfoItem.setText("Server &Build Info");
            buildInfoItem.setMenu(serverBuildInfo);
            // The loop walks every entry of servers and casts each one to ReplicaQuery. Each
            // server gets an entry, under its display name, in every submenu built above.
            for (ReplicaQuery replica : (List<ReplicaQuery>) servers) {
                MenuItem serverItem;
                // serverStatusChart is non-null exactly when this same feature test passed above.
                if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                    serverItem = new MenuItem(serverStatusChart, SWT.PUSH);
                    serverItem.setText(replica.getDisplayName());
                    serverItem.addSelectionListener(new ConnectionSelectionHandler(this, replica));
                }
                serverItem = new MenuItem(serverStatus, SWT.PUSH);
                serverItem.setText(replica.getDisplayName());
                serverItem.addSelectionListener(new ServerStatusAction(this, replica));
                MenuItem serverBuildItem = new MenuItem(serverBuildInfo, SWT.PUSH);
                serverBuildItem.setText(replica.getDisplayName());
                serverBuildItem.addSelectionListener(new ConnectionSelectAdapter(this, replica));
            }
        } else {
            MenuItem menuItem;
            // The chart entry is left out when its feature is not visible; the status and build
            // info entries are added in every case.
            if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                menuItem = new MenuItem(menuInfo, SWT.PUSH);
                menuItem.setText("Server Status &Charts");
                menuItem.addSelectionListener(new WindowAction(this));
            }
            menuItem = new MenuItem(menuInfo, SWT.PUSH);
            menuItem.setText("Server Stat&us");
            menuItem.addSelectionListener(new QueryFuture(this));
            menuItem = new MenuItem(menuInfo, SWT.PUSH);
            menuItem.setText("Server &Build Info");
            menuItem.addSelectionListener(new ServerBuildInfoAction(this));
        }
    }

    /**
     * Returns the selected collections that are not archived, all on one connection. The class
     * test is exact, so an instance of any other class, subclasses included, empties the whole
     * result, and null entries are skipped. Three collections with one archived give two.
     */
    List collectUnarchivedConnections() {
        ArrayList<CollectionInfo> connections = new ArrayList<CollectionInfo>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (object == null) continue;
            if (!object.getClass().equals(CollectionInfo.class)) {
                return Collections.emptyList();
            }
            CollectionInfo collectionItem = (CollectionInfo)object;
            if (collectionItem.isArchived()) continue;
            connections.add(collectionItem);
        }
        return connections;
    }

    /**
     * Same rules for views, with an instanceof test in place of the exact class test.
     */
    List collectUnarchivedItems() {
        ArrayList<ViewItem> connections = new ArrayList<ViewItem>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (!(object instanceof ViewItem)) {
                return Collections.emptyList();
            }
            ViewItem collectionItem = (ViewItem)object;
            if (collectionItem.isArchived()) continue;
            connections.add(collectionItem);
        }
        return connections;
    }

    /**
     * Same rules for buckets.
     */
    List collectUnarchivedNodes() {
        ArrayList<BucketItem> nodes = new ArrayList<BucketItem>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (!(object instanceof BucketItem)) {
                return Collections.emptyList();
            }
            BucketItem bucketItem = (BucketItem)object;
            if (bucketItem.isArchived()) continue;
            nodes.add(bucketItem);
        }
        return nodes;
    }

	/**
	 * Selected index nodes that are not built in; empty if the selection holds anything else.
	 */
	List getSelectedIndexes() {
		// isUniformSelection must accept the selection. After that, any node that is not an index
		// gives an empty list, and built-in indexes are left out of the result.
		List list = new ArrayList<>();
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return Collections.emptyList();
		if( !isUniformSelection( selection ) ) return Collections.emptyList();

		for( Object item : selection ) {
			if( !(item instanceof DatabaseViewNode) ) return Collections.emptyList();
			DatabaseViewNode indexNodeItem = (DatabaseViewNode) item;
			if( !indexNodeItem.isBuiltIn() ) {
				list.add( indexNodeItem );
			}
		}
		return list;
	}

	/**
	 * Selected database nodes; empty if the selection holds anything else.
	 */
	List getSelectedDatabases() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return Collections.emptyList();
		if( !isUniformSelection( selection ) ) return Collections.emptyList();

		List list = new ArrayList<>();
		for( Object item : selection ) {
			if( !(item instanceof DatabaseNode) ) return Collections.emptyList();
			list.add( (DatabaseNode) item );
		}
		return list;
	}

	/**
	 * Groups the given tree items by their connection.
	 */
	List groupByConnection(Collection collection) {
		// AutoCreateMap creates an empty list the first time a connection is looked up, so each
		// node lands in its connection's list. Nodes A1, B1 and A2 give the pairs (A, [A1, A2])
		// and (B, [B1]).
		Map map = new AutoCreateMap( (Function<Connection2, List>) connection -> new ArrayList<>() );
		// The consumer casts every element, so each must be a ConnectionNode2.
		collection.forEach( (Consumer<ConnectionNode2>) node -> ((List) map.get( node.getConnection() )).add( node ) );
		return (List) map.entrySet().stream()
				.map( entry -> new Pair( (Connection2) ((Map.Entry) entry).getKey(), (List) ((Map.Entry) entry).getValue() ) )
				.collect( Collectors.toList() );
	}

	public void copyCollections() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		// The clipboard is replaced before the checks, so a rejected selection still discards the
		// previous copy.
		clipboard = new SelectedItemsSummary();
		DatabaseNode parent = null;
		// Every node must be a collection of the same DatabaseNode, compared by identity; a
		// collection of another database clears the list and leaves without the hint. Collections
		// a.x and a.y are copied, while a.x and b.z give an empty clipboard.
		for( Object item : selection ) {
			if( !(item instanceof CollectionInfo) ) {
				clipboard.collections.clear();
				return;
			}
			CollectionInfo ci = (CollectionInfo) item;
			clipboard.collections.add( ci );
			if( parent == null ) {
				parent = ci.getDatabase();
			} else if( parent != ci.getDatabase() ) {
				clipboard.collections.clear();
				return;
			}
		}
		// The hint dialog uses the toggle key "copy_collections", which the collection,
		// system-collection, view and bucket copy methods all share.
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Copies index nodes. The clipboard is replaced first, and a node that is not an index clears
	 * the index list and returns before the logging and the hint.
	 */
	public void copyIndexes() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		clipboard = new SelectedItemsSummary();
		for( Object item : selection ) {
			if( !(item instanceof DatabaseViewNode) ) {
				clipboard.indexes.clear();
				return;
			}
			DatabaseViewNode indexNodeItem = (DatabaseViewNode) item;
			addIndexToClipboard( clipboard, new IndexSource(
					indexNodeItem.getConnection(),
					indexNodeItem.getDatabaseName(),
					indexNodeItem.getCollectionName(),
					indexNodeItem.getIndexName()
			) );
			// The index-copied event is fired once per copied index, inside the loop.
			IndexChangeNotifier.getInstance().fire( IndexEvent.INDEX_COPIED );
		}
		// Logging and the hint come after the loop, even when addIndexToClipboard emptied the list
		// over a duplicate name.
		UsageTracker.INSTANCE.logIndexCopy();
		notifyIndexesCopied();
	}

	/**
	 * Indexes are compared by name only. Copying an index named "a_1" from two collections shows
	 * the error and empties the index list, so nothing is left to paste.
	 */
	private void addIndexToClipboard(SelectedItemsSummary clipboard, IndexSource indexSource) {
		boolean notAlreadyExist = clipboard.getIndexes().stream()
				.noneMatch( index -> ((IndexSource) index).getIndexName().equals( indexSource.getIndexName() ) );
		if( notAlreadyExist ) {
			clipboard.getIndexes().add( indexSource );
		} else {
			MessageDialogs.openError(
					AppWindow.getShell(),
					"Operation not allowed",
					String.format( "You are trying to copy indexes with same name [%s]", indexSource.getIndexName()) );
			clipboard.getIndexes().clear();
		}
	}

	private void notifyIndexesCopied() {
		// Unlike the other hints, this one offers OK and Cancel, with OK as the default, and has
		// its own toggle key.
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy indexes",
				"How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".",
				MessageImage.INFORMATION.imageID,
				"OpenConnectionsTree::notificationAfterCopyingIndexes",
				new String[]{ "OK", "Cancel" },
				0, 1 );
	}

	/**
	 * Single-index copy. It needs a connected connection and non-blank database, collection and
	 * index names; otherwise the clipboard is left as it was.
	 */
	public void copyIndex(Connection2 connection, String databaseName, String collectionName, String indexName) {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		if( null != connection && connection.isConnected() && StringUtils.isNotBlank(databaseName) &&
				StringUtils.isNotBlank(collectionName) && StringUtils.isNotBlank(indexName) ) {
			clipboard = new SelectedItemsSummary();
			addIndexToClipboard(clipboard, new IndexSource(connection, databaseName, collectionName, indexName));
			UsageTracker.INSTANCE.logIndexCopy();
			notifyIndexesCopied();
		}
	}

	/**
	 * Pastes the copied indexes onto the named collection. indices fills the slot where pasteItems
	 * passes the target's current index names. Nothing happens without copied indexes or with a
	 * missing target.
	 */
	public void pasteIndexes(Connection2 connection, String databaseName, String collectionName, List indices) {
		if( CollectionUtils.isNotEmpty(clipboard.getIndexes()) && null != connection &&
				StringUtils.isNotBlank(databaseName) && StringUtils.isNotBlank(collectionName) && null != indices ) {
			UsageTracker.INSTANCE.logIndexPaste();
			appWindow.copyIndexes( clipboard.indexes, new IndexCopyRequest(connection, databaseName, collectionName, indices) );
		}
	}

	/**
	 * Same checks as copyCollections, plus isCopyable: one system collection that cannot be copied
	 * empties the list.
	 */
	public void copySystemCollections() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		clipboard = new SelectedItemsSummary();
		DatabaseNode parent = null;
		for( Object item : selection ) {
			if( !(item instanceof SystemCollectionItem) ) {
				clipboard.systemCollections.clear();
				return;
			}
			final SystemCollectionItem collectionItem = (SystemCollectionItem) item;
			if( !collectionItem.isCopyable() ) {
				clipboard.systemCollections.clear();
				return;
			}
			clipboard.systemCollections.add( collectionItem );
			if( parent == null ) {
				parent = collectionItem.getDatabase();
			} else if( parent != collectionItem.getDatabase() ) {
				clipboard.systemCollections.clear();
				return;
			}
		}
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy System Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Views follow the same rules: all of them must belong to one database, or the list is
	 * cleared.
	 */
	public void copyViews() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		clipboard = new SelectedItemsSummary();
		DatabaseNode parent = null;
		for( Object item : selection ) {
			if( !(item instanceof ViewItem) ) {
				clipboard.views.clear();
				return;
			}
			ViewItem vi = (ViewItem) item;
			clipboard.views.add( vi );
			if( parent == null ) {
				parent = vi.getDatabase();
			} else if( parent != vi.getDatabase() ) {
				clipboard.views.clear();
				return;
			}
		}
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Views",
				"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Buckets follow the same rules.
	 */
	public void copyBuckets() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		clipboard = new SelectedItemsSummary();
		DatabaseNode parent = null;
		for( Object item : selection ) {
			if( !(item instanceof BucketItem) ) {
				clipboard.buckets.clear();
				return;
			}
			BucketItem b = (BucketItem) item;
			clipboard.buckets.add( b );
			if( parent == null ) {
				parent = b.getDatabase();
			} else if( parent != b.getDatabase() ) {
				clipboard.buckets.clear();
				return;
			}
		}
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Buckets",
				"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Opens the first selected view in the document tabs with its name, definition and connection;
	 * other nodes are ignored.
	 */
	public void openView() {
		final Object selObj = getSelectedObject();
		if( selObj instanceof ViewItem ) {
			final ViewItem item = (ViewItem) selObj;
			appWindow.openView( appWindow.getDocumentTabs(), item.getViewName(), item.getViewInfo(), item.getConnection() );
		}
	}

	/**
	 * A collection-level node opens its collection tab with the source "connectionTree"; a
	 * database or a views folder starts adding a view.
	 */
	public void openSelected() {
		final Object selObj = getSelectedObject();
		if( selObj instanceof ChangeEvent ) {
			final ChangeEvent item = (ChangeEvent) selObj;
			appWindow.openCollectionTab( item.getConnection(), item.getDatabaseName(), item.getName(), "connectionTree" );
		} else if( selObj instanceof DatabaseNode || selObj instanceof ViewsFolder ) {
			appWindow.addView();
		}
	}

	/**
	 * Copies the names of the selected nodes, one per line. copyNameEnabled must be set, and a
	 * single node that is not a ConnectionNode2 stops the copy with nothing placed on the
	 * clipboard. Nodes "orders" and "users" give two lines.
	 */
	public void copyNames() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;
		if( !getMenuState().copyNameEnabled ) return;

		final StringBuilder text = new StringBuilder();
		for( int i = 0; i < selection.length; ++i ) {
			final Object treeObj = selection[i];
			if( !(treeObj instanceof ConnectionNode2) ) return;
			if( i > 0 ) {
				text.append( System.lineSeparator() );
			}
			text.append( ((ConnectionNode2) treeObj).getName() );
		}
		ClipboardUtil.copyText( text.toString() );
	}

	/**
	 * Needs exactly one selected node, which must be a ConnectionNode; the dialog is filled from
	 * its connection's settings.
	 */
	final void exportUri() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;
		final ExportUriDialog dlg = new ExportUriDialog( AppWindow.getShell(), true );
		dlg.setSettings( ((ConnectionNode) selection[0]).getConnection().getSettings() );
		dlg.setHeading( "Export URI" );
		dlg.open();
	}

	/**
	 * Copies the alias of a single selected node after checkAccess; a multi-selection does
	 * nothing.
	 */
	public void copyAlias() {
		if( !LicenseChecker.checkAccess(AppWindow.getShell(), LicenseFeature.ITEM_ALIAS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;
		final Object treeObj = selection[0];
		if( treeObj instanceof ConnectionNode2 ) {
			ClipboardUtil.copyText( ((ConnectionNode2) treeObj).getAlias() );
		}
	}

	public void copyAnnotations() {
		if( !LicenseChecker.checkAccess(AppWindow.getShell(), LicenseFeature.ITEM_ANNOTATIONS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;
		final Object treeObj = selection[0];
		if( treeObj instanceof ConnectionNode2 ) {
			ClipboardUtil.copyText( ((ConnectionNode2) treeObj).getAnnotations() );
		}
	}

	/**
	 * Copy entry point: it dispatches on the type of the first selected node, checks that type's
	 * copyEnabled flag, and calls the matching copy method.
	 */
	public void copySelected() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object selObj = getSelectedObject();
		if( selObj instanceof DatabaseNode ) {
			if( getCollectionMenuState().copyEnabled ) copyCollection();
		} else if( selObj instanceof DatabaseWrapperNode ) {
			if( buildDatabaseWrapperFlags().copyEnabled ) copyCollectionFolder();
		} else if( selObj instanceof BucketsFolder) {
			if( buildBucketsFolderFlags().copyEnabled ) copyBucketFolder();
		} else if( selObj instanceof ViewsFolder) {
			if( buildViewsFolderFlags().copyEnabled ) copyViewFolder();
		} else if( selObj instanceof SystemCollectionItem ) {
			if( buildViewFlags().copyEnabled ) copySystemCollections();
		} else if( selObj instanceof CollectionInfo ) {
			if( getCollectionsMenuState().copyEnabled ) copyCollections();
		} else if( selObj instanceof ViewItem ) {
			if( getObjectMenuState().copyEnabled ) copyViews();
		} else if( selObj instanceof BucketItem ) {
			if( buildCollectionFlags().copyEnabled ) copyBuckets();
		} else if( selObj instanceof DatabaseViewNode ) {
			if( getConnectionMenuState().copyEnabled ) copyIndexes();
		}
	}

	public void copyDatabases() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		// getSelectedItems yields only ConnectionNode2 nodes, and the stream keeps the databases
		// among them.
		final List<Object> selection = getSelectedItems();

		clipboard = new SelectedItemsSummary();
		selection.stream()
				.filter( item -> item instanceof DatabaseNode )
				.map( item -> (DatabaseNode)item )
				.forEach( dbNode -> {
					// For an empty database node, the content provider is asked for its children
					// first, so they are loaded before the node goes on the clipboard.
					if( dbNode.isEmpty() ) {
						( (DatabaseContentProvider) getViewer().getContentProvider() )
							.getChildren( dbNode );
					}
					clipboard.mixedItems.add( dbNode );
					// modified is set only here, and buildPasteFlags needs it before it offers
					// database paste.
					clipboard.modified = true;
				} );

		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Databases",
				"How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
				2,
				"CopyDataBasesBetweenServers",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Puts one database on the clipboard for a collection paste. A placeholder database, or any
	 * selection other than a single database, does nothing, and modified is not set.
	 */
	public void copyCollection() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object selObj = getSingleSelectedObject();
		if( !(selObj instanceof DatabaseNode) ) return;
		if( ((DatabaseNode) selObj).isPlaceholder() ) return;

		clipboard = new SelectedItemsSummary();
		clipboard.mixedItems.add( (DatabaseNode)selObj );

		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Copies every collection of a loaded, non-empty collections folder by using the folder's item
	 * list as the clipboard's collections.
	 */
	public void copyCollectionFolder() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;
		final Object object = getSingleSelectedObject();
		if( !(object instanceof DatabaseWrapperNode) ) return;
		final DatabaseWrapperNode tableFolder = (DatabaseWrapperNode) object;
		if( !tableFolder.isLoaded() ) return;
		if( tableFolder.getItemCount() == 0 ) return;

		clipboard = new SelectedItemsSummary();
		clipboard.collections = tableFolder.getItems();

		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	public void copyBucketFolder() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;
		final Object selObj = getSingleSelectedObject();
		if( !(selObj instanceof BucketsFolder) ) return;
		final BucketsFolder bucketFolder = (BucketsFolder) selObj;
		if( !bucketFolder.isLoaded() ) return;
		if( bucketFolder.getItemCount() == 0 ) return;

		clipboard = new SelectedItemsSummary();
		clipboard.buckets = bucketFolder.getItems();

		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Buckets",
				"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	public void copyViewFolder() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object selObj = getSingleSelectedObject();
		if( !(selObj instanceof ViewsFolder) ) return;
		final ViewsFolder viewFolder = (ViewsFolder) selObj;
		if( !viewFolder.isLoaded() ) return;
		if( viewFolder.getItemCount() == 0 ) return;

		clipboard = new SelectedItemsSummary();
		clipboard.views = viewFolder.getItems();

		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Views",
				"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

	/**
	 * Kept for older callers; it reads the current clipboard lists.
	 */
	@Deprecated
	public boolean hasCopiedCollections() {
		return !clipboard.collections.isEmpty();
	}

	@Deprecated
	public boolean hasCopiedDatabases() {
		return !clipboard.mixedItems.isEmpty();
	}

	/**
	 * Refreshes the selected database or collection. For a collection, its document count is also
	 * reported once to usage tracking.
	 */
	public void refreshItemCount() {
		// Acts only on a single selected node, and a node without a connection is skipped.
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;
		final Object selObj = selection[0];
		if( selObj instanceof DatabaseNode ) {
			final DatabaseNode dbNode = (DatabaseNode) selObj;
			final Connection2 connection = dbNode.getConnection();
			if( connection != null ) {
				connection.getCommands().refreshDatabase(
						dbNode.getName() );
			}
		} else if( selObj instanceof CollectionInfo ) {
			final CollectionInfo collection = (CollectionInfo) selObj;
			final Connection2 connection = collection.getConnection();
			if( connection != null ) {
				connection.getCommands().refreshCollection( collection.getDatabaseName(),
						collection.getName() );

				// report the document count once per collection
				{
					// The id joins the root node, database and collection names with dots: root
					// "local", database "shop" and collection "orders" give "local.shop.orders".
					final String collectionId = collection.getRootNode().getName() + '.' +
							collection.getDatabaseName() + '.' + collection.getName();
					// The stats are requested only when this id has not been reported yet.
					if( !UsageTracker.INSTANCE.isCollectionDataAlreadySent(
							collectionId ) ) {
						final ListenableFuture
								statsFuture = connection.getCommands()
								.getCollectionStats( collection.getDatabaseName(), collection.getName() );
						// The listener runs on whichever thread completes the future, since the
						// executor is Runnable::run, so get normally returns at once and the 100
						// ms limit only bounds it. Any failure leaves stats null, and nothing is
						// reported.
						statsFuture.addListener( () -> {
							DocumentField stats = null;
							try {
								stats = (DocumentField) statsFuture.get( 100L,
										TimeUnit.MILLISECONDS );
							} catch( final Exception e2 ) {
								// ignored: no stats available yet
							}
							if( stats != null ) {
								final Object value = stats.getResolvedValue( "count" );
								// Only a numeric count is reported, narrowed to int.
								if( value instanceof Number ) {
									final int count = ((Number) value).intValue();
									UsageTracker.INSTANCE.logDocumentCount(
											collection, count );
								}
							}
						}, Runnable::run );
					}
				}
			}
		}
	}

	/**
	 * Opens a new tab for the connection of the selected item, with its database and collection
	 * if one of those is selected.
	 */
	void openConnectionTab() {
		final Object selObj = getSelectedObject();
		if( selObj == null ) {
			return;
		}
		final Connection2 connection;
		DatabaseNode dbNode = null;
		CollectionInfo collection = null;
		// A connection node gives the connection but no database, which ends in the info message
		// below.
		if( selObj instanceof ConnectionNode ) {
			connection = ((ConnectionNode) selObj).getConnection();
		} else {
			// Collections, databases and other child items all lead to a database node.
			if( selObj instanceof CollectionInfo ) {
				collection = (CollectionInfo) selObj;
				dbNode = collection.getDatabase();
			} else if( selObj instanceof DatabaseNode ) {
				dbNode = (DatabaseNode) selObj;
			} else if( selObj instanceof ChildItem ) {
				dbNode = ((ChildItem) selObj).getDatabase();
			} else {
				return;
			}
			// A placeholder database opens nothing.
			if( dbNode.isPlaceholder() ) return;
			// The connection is taken from the database's parent node.
			connection = dbNode.getParentNode().getConnection();
		}
		if( dbNode == null ) {
			// The SQL tab needs a database: a connection node gets the tree's own hint.
			t3.utils.gui.dialogs.MessageDialogs.showInfo(control.getShell(), "SQL Tab",
					"Please select a database, collection, or view in the connection tree in the left-hand pane.");
			return;
		}
		final String dbName = dbNode.getName();
		final String collectionName = collection != null ? collection.getName() : null;
		// The tab opens in the active tab folder with the source "connectionTree".
		appWindow.openSqlView( appWindow.getDocumentTabs().getActiveHandle(), connection, dbName, collectionName, "connectionTree" );
	}

	/**
	 * Lets the functions panel start a new function. Only if one item is selected.
	 */
	private void refreshFunctions() {
		final Object[] selection = getSelectionData();
		// Needs exactly one selected node; getContextMenuModel opens the stored-functions panel
		// for it or returns null.
		if( selection == null || selection.length != 1 ) return;

		final StoredFunctionsPanel sfm = getContextMenuModel();
		if( sfm != null ) {
			sfm.openNewFunction();
		}
	}

	/**
	 * Passes the names of the selected functions to the functions panel for editing.
	 */
	protected void updateFunctionList() {
		final Object[] selection = getSelectionData();
		// Every selected node is cast to ProcedureItem, so the selection must hold stored
		// functions only.
		if( selection == null || selection.length == 0 ) return;

		final StoredFunctionsPanel sfm = getContextMenuModel();
		if( sfm != null ) {
			sfm.editFunctions( Arrays.stream( selection )
					.map( ProcedureItem.class::cast )
					.map( ChangeEvent::getName )
					.collect( Collectors.toList() ) );
		}
	}

	/**
	 * Rename a stored procedure/function. Only if one is selected.
	 */
	private void renameFunction() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;

		final ProcedureItem node = (ProcedureItem) selection[0];
		final String oldName = node.getName();
		// A null name means the dialog was cancelled.
		final String newName = FunctionDialogs.promptRename( AppWindow.getShell(), oldName );
		if( newName == null ) return;

		// The function is stored under the new name first and the old one removed after, so a
		// failure part way leaves the function under at least one name. The tree node is updated
		// only once both are done; errors go to a dialog and the tree is left as it was.
		final Connection2 connection = node.getConnection();
		final String databaseName = node.getDatabaseName();
		final FunctionStore store = appWindow.getConnectionApp().getFunctionStore();
		final Consumer<Throwable> onError = error -> Display.getDefault().asyncExec(
				() -> FunctionDialogs.showError( AppWindow.getShell(), "Rename function", error ) );
		store.getFunction( connection, databaseName, oldName,
				body -> store.saveFunction( connection, databaseName, newName, body,
						saved -> store.deleteFunction( connection, databaseName, oldName,
								deleted -> Display.getDefault().asyncExec(
										() -> appWindow.upsertNode( connection, databaseName, oldName, newName ) ),
								onError ),
						onError ),
				onError );
	}

	private void removeFunctions() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		// Every selected node is cast to ProcedureItem, and the parent of the first one supplies
		// the connection and database for all of them.
		List<t3.utils.tree.ProcedureItem> functions = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.ProcedureItem)o).collect(Collectors.toList());
		// functionNames stays whole for the tree update. removeFunctionsFrom gets a copy, because
		// it removes names from its list as it goes.
		List<String> functionNames = functions.stream()
				.map(t3.utils.tree.ChangeEvent::getName)
				.collect(Collectors.toList());
		t3.utils.tree.groups.FunctionGroupNode groupNode = (t3.utils.tree.groups.FunctionGroupNode) functions.get(0).getParent();
				
		// The user confirms the formatted list of names before anything is removed.
		String nameList = t3.eldanex.gui.storedfunctions.FunctionDialogs.formatList(functionNames);
		if (!t3.eldanex.gui.storedfunctions.FunctionDialogs.confirmRemove(AppWindow.getShell(), nameList)) {
			return;
		}
		
		// The functions are removed one after the other; the tree drops them once the last is gone,
		// and the first failure stops the rest and is shown.
		removeFunctionsFrom(appWindow.getConnectionApp().getFunctionStore(), groupNode.getConnection(), groupNode.getDatabaseName(),
				new ArrayList<>(functionNames),
				() -> {appWindow.removeColumns(groupNode.getConnection(), groupNode.getDatabaseName(), functionNames);},
				(Throwable ex) -> {
					t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Remove functions", 
							"Failed to remove function(s).", ex);
				});
	}

	/**
	 * Deletes the names one at a time: each success moves on to the next, and an empty list runs
	 * onDone on the UI thread. For ["a", "b"], "a" is deleted, then "b", then onDone runs. If "a"
	 * fails, onError runs on the UI thread and "b" is kept.
	 */
	private static void removeFunctionsFrom(FunctionStore store, Connection2 connection, String databaseName,
			List<String> remaining, Runnable onDone, Consumer<Throwable> onError) {
		if (remaining.isEmpty()) {
			Display.getDefault().asyncExec(onDone);
			return;
		}
		final String name = remaining.remove(0);
		store.deleteFunction(connection, databaseName, name,
				deleted -> removeFunctionsFrom(store, connection, databaseName, remaining, onDone, onError),
				ex -> Display.getDefault().asyncExec(() -> onError.accept(ex)));
	}

	/**
	 * Adds a user to the database of the selected users folder; only OK adds the dialog's user to
	 * the tree.
	 */
	private void editFunction() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		t3.utils.tree.groups.ConnectionGroupNode node = (t3.utils.tree.groups.ConnectionGroupNode) selectedItems[0];
		
		t3.eldanex.gui.useraccess.UserDialog userDialog = new t3.eldanex.gui.useraccess.UserDialog(AppWindow.getShell(), true, 
				appWindow.getConnectionApp().getUserRoleManager());
		userDialog.setTarget(node.getConnection(), node.getDatabaseName());
		int exitCode = userDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.addValue(node.getConnection(), node.getDatabaseName(), userDialog.getUser());
		}
	}

	/**
	 * Edits a single user in a dialog given node.getUser().copy(); on OK, the tree entry under the
	 * old name is replaced.
	 */
	private void editUserPrivileges() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		t3.utils.tree.UserNode node = (t3.utils.tree.UserNode) selectedItems[0];
		
		t3.eldanex.gui.useraccess.UserDialog userDialog = new t3.eldanex.gui.useraccess.UserDialog(AppWindow.getShell(), false, 
				appWindow.getConnectionApp().getUserRoleManager());
		userDialog.setTarget(node.getConnection(), node.getDatabaseName());
		userDialog.setUser(node.getUser().copy());
		int exitCode = userDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.upsertValue(node.getConnection(), node.getDatabaseName(), node.getName(), userDialog.getUser());
		}
	}

	/**
	 * Drops the selected users after one confirmation, whose text names the user when there is one
	 * and gives the count otherwise. Tree updates run through display::asyncExec.
	 */
	private void dropUsers() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		List<t3.utils.tree.UserNode> nodes = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.UserNode)o).collect(Collectors.toList());
		List<t3.utils.mongousers.model.MongoUser> users = nodes.stream().map(t3.utils.tree.UserNode::getUser)
				.collect(Collectors.toList());
		
		String message = null;
		if (users.size() == 1) {
			message = "Drop user \"" + users.get(0).getName() + "\"?";
		} else {
			message = "Drop " + users.size() + " users?";
		}
		boolean confirmed = t3.utils.gui.dialogs.MessageDialogs.confirm(AppWindow.getShell(), "Drop User", message);
		if (!confirmed) {
			return;
		}
		
		Display display = AppWindow.getShell().getDisplay();
		// The parent of the first node supplies the connection and database for all selected
		// users.
		t3.utils.tree.groups.ConnectionGroupNode groupNode = (t3.utils.tree.groups.ConnectionGroupNode) nodes.get(0).getParent();
		appWindow.getConnectionApp().getUserRoleManager().dropUsers(groupNode.getConnection(), groupNode.getDatabaseName(), users, of->{
			appWindow.removeValues(groupNode.getConnection(), groupNode.getDatabaseName(), 
					users.stream()
					.map(t3.utils.mongousers.model.MongoUser::getName).collect(Collectors.toList()));
		}, (of, ou, ex)->{
			// On failure, the users in the callback's list are removed from the tree, and the
			// error names the user passed as the second argument, or stays blank.
			appWindow.removeValues(groupNode.getConnection(), groupNode.getDatabaseName(), 
					((List<t3.utils.mongousers.model.MongoUser>) of).stream()
					.map(t3.utils.mongousers.model.MongoUser::getName).collect(Collectors.toList()));
			String uname = "";
			if (ou != null) {
				uname = ((t3.utils.mongousers.model.MongoUser) ou).getName();
			}
			t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Drop Users", 
					"Failed to drop user \"" + uname + "\"",
					(Throwable) ex);
		}, display::asyncExec);
	}

	/**
	 * Opens the role dialog in add mode with a new, unnamed role in the folder's database, marked
	 * with source USER; only OK adds it.
	 */
	private void addUserRole() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		t3.utils.tree.groups.RoleGroupNode node = (t3.utils.tree.groups.RoleGroupNode) selectedItems[0];

		t3.eldanex.gui.useraccess.roles.RoleDialog roleDialog = new t3.eldanex.gui.useraccess.roles.RoleDialog(AppWindow.getShell(), 
				appWindow.getConnectionApp().getUserRoleManager(),
				t3.eldanex.gui.useraccess.roles.EditMode.ADD_NEW_2_6);
		roleDialog.setConnection(node.getConnection());
		t3.utils.mongousers.model.MongoRole role = new t3.utils.mongousers.model.MongoRole("", node.getDatabaseName());
		role.setSource(t3.utils.mongousers.model.RoleSource.USER);
		roleDialog.setRole(role);
		int exitCode = roleDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.addRelation(node.getConnection(), node.getDatabaseName(),roleDialog.getRole());
		}
	}

	/**
	 * Roles whose source is USER open for editing and every other source opens read-only; the
	 * result is written back only for an edit closed with OK.
	 */
	private void editRole() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		t3.utils.tree.RoleNode node = (t3.utils.tree.RoleNode) selectedItems[0];
		
		t3.utils.mongousers.model.MongoRole role = node.getRole();
		t3.eldanex.gui.useraccess.roles.EditMode mode;
		if (role.getSource().equals(t3.utils.mongousers.model.RoleSource.USER)) {
			mode = t3.eldanex.gui.useraccess.roles.EditMode.EDIT_2_6;
		} else {
			mode = t3.eldanex.gui.useraccess.roles.EditMode.VIEW_2_6;
		}
		
		t3.eldanex.gui.useraccess.roles.RoleDialog roleDialog = new t3.eldanex.gui.useraccess.roles.RoleDialog(
				AppWindow.getShell(), appWindow.getConnectionApp().getUserRoleManager(), mode);
		roleDialog.setConnection(node.getConnection());
		roleDialog.setRole(role);
		int exitCode = roleDialog.open();
		if (exitCode == Dialog.OK && mode != t3.eldanex.gui.useraccess.roles.EditMode.VIEW_2_6) {
			appWindow.updateDocument(node.getConnection(), node.getDatabaseName(), roleDialog.getRole());
		}
	}

	/**
	 * Same flow as dropUsers, for roles: one confirmation, asynchronous removal, tree updates for
	 * removed roles, and an error naming the role passed as the second argument.
	 */
	private void removeRoles() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		List<t3.utils.tree.RoleNode> nodes = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.RoleNode)o).collect(Collectors.toList());
		List<t3.utils.mongousers.model.MongoRole> roles = nodes.stream()
				.map(t3.utils.tree.RoleNode::getRole).collect(Collectors.toList());
		
		String message = null;
		if (roles.size() == 1) {
			message = "Remove role \"" + roles.get(0).getName() + "\"?";
		} else {
			message = "Remove " + roles.size() + " roles?";
		}
		boolean confirmed = t3.utils.gui.dialogs.MessageDialogs.confirm(AppWindow.getShell(), "Remove Roles", message);
		if (!confirmed) {
			return;
		}
		
		Display display = AppWindow.getShell().getDisplay();
		t3.utils.tree.groups.RoleGroupNode groupNode = (t3.utils.tree.groups.RoleGroupNode) nodes.get(0).getParent();
		appWindow.getConnectionApp().getUserRoleManager().dropRolesAsync(groupNode.getConnection(), roles, removed->{
			appWindow.removeDocuments(groupNode.getConnection(), groupNode.getDatabaseName(), 
					removed.stream()
					.map(t3.utils.mongousers.model.MongoRole::getName).collect(Collectors.toList()));
		}, (roleList, or, ex)->{
			appWindow.removeDocuments(groupNode.getConnection(), groupNode.getDatabaseName(), 
					((List<t3.utils.mongousers.model.MongoRole>) roleList).stream()
					.map(t3.utils.mongousers.model.MongoRole::getName).collect(Collectors.toList()));
			t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Remove Roles", 
					"Failed to remove role \"" + 
					(or != null?((t3.utils.mongousers.model.MongoRole) or).getName():"") + "\"",
					(Throwable) ex);
		}, display::asyncExec);
	}

	/**
	 * Marks the first selected node as included and adds it under its connection's reference in
	 * the root list, creating the reference when none matches. The first tree item must hold the
	 * ConnectionList.
	 */
	final void includeSelectedItem() {
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.setIncluded(true);
		
		TreeItem rootItem = tree.getItem(0);
		t3.utils.tree.ConnectionList rootNode = (t3.utils.tree.ConnectionList) rootItem.getData();
		t3.utils.tree.ConnectionNode aq = node.getConnectionNode();
		if (aq==null) {
			return;
		}
		
		t3.utils.tree.ConnectionRef cr = null;
		// References are matched by equals on their connection node.
		for (t3.utils.tree.ConnectionRef cRef : rootNode.getRefs()) {
			if (cRef.getConnectionNode().equals(aq)) {
				cr = cRef;
				break;
			}
		}
		
		if (cr == null) {
			cr = new t3.utils.tree.ConnectionRef(rootNode, aq);
		}
		cr.addNode(node);
		
		// The root list and the connection node are both refreshed and updated, so their labels
		// and children show the change.
		treeViewer.refresh(rootNode, true);
		treeViewer.update(rootNode, null);
		treeViewer.refresh(aq, true);
		treeViewer.update(aq, null);
	}

	/**
	 * Reverse of includeSelectedItem. The node is unmarked and taken out of its reference, and a
	 * reference left empty is removed from the root list; when no reference matches, only the mark
	 * changes.
	 */
	final void excludeSelectedItem() {
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.setIncluded(false);
		
		TreeItem rootItem = tree.getItem(0);
		t3.utils.tree.ConnectionList rootNode = (t3.utils.tree.ConnectionList) rootItem.getData();
		t3.utils.tree.ConnectionNode aq = node.getConnectionNode();
		if (aq==null) {
			return;
		}
		
		t3.utils.tree.ConnectionRef cr = null;
		for (t3.utils.tree.ConnectionRef cRef : rootNode.getRefs()) {
			if (cRef.getConnectionNode().equals(aq)) {
				cr = cRef;
				break;
			}
		}
		if (cr == null) {
			return;
		}
		
		cr.removeNode(node);
		if (cr.getNodes().isEmpty()) {
			rootNode.removeRef(cr);
		}
		
		treeViewer.refresh(rootNode, true);
		treeViewer.update(rootNode, null);
		treeViewer.refresh(aq, true);
		treeViewer.update(aq, null);
	}

	final void editAlias(boolean update) {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ALIAS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;

		// For a node named "orders", the update text reads "Edit the Alias for orders. Aliases are
		// only saved locally."
		String pattern = "%s Alias for %s. Aliases are only saved locally.";
		String title = update ? "Edit Alias" 
				: "Add Alias";
		String message;
		if (update) {
			message = String.format(pattern, "Edit the", node.getName());
		} else {
			message = String.format(pattern, "Add an", node.getName());
		}
		
		InputDialog dlg = new AliasDialog(
				this, AppWindow.getShell(), 
				title, message, 
				node);
		if (dlg.open() != Dialog.OK) {
			return;
		}
		
		// The entered alias is trimmed before it is stored.
		String newName = dlg.getValue().trim();
		node.setAlias(newName);
		updateItem(node);
	}

	final void removeAlias() {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ALIAS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.removeAlias();
		updateItem(node);
	}

	/**
	 * After an alias change, the views are told of the node change, and for collection and
	 * database nodes the views of the database are closed; then the node and the whole tree are
	 * refreshed.
	 */
	private void updateItem(
			t3.utils.tree.ConnectionNode2 node) {
		notifyNodeChanged(node);
		
		if (node instanceof t3.utils.tree.CollectionInfo) {
			t3.utils.tree.CollectionInfo collNode = (t3.utils.tree.CollectionInfo) node;
			closeViewsFor(node.getConnection(), collNode.getDatabase().getName());
		} else if (node instanceof t3.utils.tree.DatabaseNode) {
			t3.utils.tree.DatabaseNode dbNode = (t3.utils.tree.DatabaseNode) node;
			closeViewsFor(node.getConnection(), dbNode.getName());
		}
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);
		treeViewer.refresh();
	}

	final void editNote(boolean update) {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ANNOTATIONS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		
		// The dialog gets only the plain string of the styled label built from the name and alias.
		StyledString text = t3.utils.BinaryTypeNames.styledLabel(node.getName(), node.getAlias());
		String title = update ? "Edit Note" : "Add Note";
		StyledString message;
		if (update) {
			message = (new StyledString("Edit the Note for ")).append(text);
		} else {
			message = (new StyledString("Add a Note for ")).append(text);
		}
		t3.utils.gui.dialogs.NoteDialog dlg = new t3.utils.gui.dialogs.NoteDialog(
				AppWindow.getShell(), 
				title, message.getString(), node.getNote());
		if (dlg.open() != Dialog.OK) {
			return;
		}
		
		// Setting the note redraws only this node, and no views are notified.
		node.setNote(dlg.getValue());
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);	
	}

	/** Labels given to tree items with "Add Labels", comma separated; like aliases and notes, kept locally. */
	private final Map<t3.utils.tree.ConnectionNode2, String> itemLabels = new java.util.WeakHashMap<>();

	/** "Add Labels" on the selected tree item: asks for its labels, showing the ones it has. */
	final void onConnectionSelected() {
		// An empty entry removes the node's labels; otherwise the trimmed text replaces them.
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		InputDialog dlg = new InputDialog(AppWindow.getShell(), "Labels",
				"Labels for " + node.getName() + ", separated by commas.", itemLabels.getOrDefault(node, ""), null);
		if (dlg.open() != Dialog.OK) {
			return;
		}
		String labels = dlg.getValue().trim();
		if (labels.isEmpty()) {
			itemLabels.remove(node);
		} else {
			itemLabels.put(node, labels);
		}
	}

	final void removeNote() {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ANNOTATIONS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.removeNote();
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);
	}

	final void nothing() {
	}

	public SelectedItemsSummary getClipboard() {
		return clipboard;
	}
	
	/**
	 * Returns the data of each selected tree item in selection order, or null when the tree is
	 * disposed. An item with no data gives a null element.
	 */
	public Object[] getSelectionData() {
		if (tree.isDisposed()) {
			return null;
		}
		
		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return null;
		}
		
		return Arrays.stream(items)
				.map(TreeItem::getData)
				.toArray();
	}
	
	/**
	 * Unlike getSelectionData, it returns an empty list instead of null and keeps only
	 * ConnectionNode2 data.
	 */
	public List getSelectedItems() {
		if (tree.isDisposed()) {
			return new ArrayList<>();
		}
		
		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return new ArrayList<>();
		}
		
		List<t3.utils.tree.ConnectionNode2> result = new ArrayList<>();
		for (TreeItem treeItem : items) {
			Object data = treeItem.getData();
			if (data instanceof t3.utils.tree.ConnectionNode2) {
				result.add((t3.utils.tree.ConnectionNode2) data);
			}
		}
		return result;
	}

	/**
	 * Returns the first selected element, or null when nothing is selected. The array from
	 * getSelectionData is used without a null test, so the tree must not be disposed.
	 */
	public Object getSelectedObject() {
		Object[] data = getSelectionData();
		if (data.length == 0) {
			return null;
		}
		return data[0];
	}

	/**
	 * Null unless exactly one node is selected.
	 */
	public Object getSingleSelectedObject() {
		Object[] data = getSelectionData();
		if (data.length != 1) {
			return null;
		}
		return data[0];
	}

	/**
	 * Counts the distinct connections of the ConnectionNode2 elements. Other elements are ignored,
	 * so an empty selection, or one without nodes, also counts as the same connection. Nodes of A
	 * and A give 1 and true; nodes of A and B give 2 and false.
	 */
	public boolean allSameConnection(Object[] selectedItems) {
		long distinctConnection = Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ConnectionNode2)
				.map(co->((t3.utils.tree.ConnectionNode2) co).getConnection())
				.distinct()
				.count();
		
		return distinctConnection <= 1;
	}

	/**
	 * True when no selected node's connection session id is among those of the copied databases.
	 */
	private boolean isNotCut(Object[] selectedItems) {
		Set<UUID> cutItemsIds = ((LinkedList<DatabaseNode>) clipboard.mixedItems).stream()
				.map(n->n.getConnection().getSessionId())
				.collect(Collectors.toSet());
		return Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ConnectionNode2)
				.map(co->((t3.utils.tree.ConnectionNode2) co).getConnection().getSessionId())
				.noneMatch(uuid->cutItemsIds.contains(uuid));
	}

	/**
	 * Same rule by database: ChildItem elements are grouped by getDatabase, and other elements are
	 * ignored.
	 */
	public boolean allSameSchema(Object[] selectedItems) {
		long distinctConnection = Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ChildItem)
				.map(co->((t3.utils.tree.ChildItem) co).getDatabase())
				.distinct()
				.count();
		
		return distinctConnection <= 1;
	}

	/**
	 * Finds the top-level connection node whose settings id equals cid and returns its connection,
	 * or null.
	 */
	public app.utils.connman.ServerConnection findConnection(UUID cid) {
		TreeItem item = findConnectionItem(cid);
		if (item == null) {
			return null;
		}
		if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
			t3.utils.tree.ConnectionNode connectionNode = (t3.utils.tree.ConnectionNode) item.getData();
			return connectionNode.getConnection();
		}
		return null;
	}

	/**
	 * Only top-level items are searched, and a disposed tree gives null.
	 */
	private TreeItem findConnectionItem(UUID cid) {
		Tree tree = getTree();
		if (!t3.utils.swt.WidgetUtils.isDisposed(tree)) {
			for (TreeItem item : tree.getItems()) {
				if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
					t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) item.getData();
					if (node.getConnection().getSettings().getId().equals(cid)){
						return item;
					}
				}
			}
			return null;
		}
		
		return null;
	}

	public boolean isPersistable() {
		return true;
	}

	/**
	 * Same id as the descriptor that getOrCreate looks up.
	 */
	public String getWindowId() {
		return "OpenConnectionsTree";
	}

	/**
	 * Returns a new state holding what saveTo writes.
	 */
	public final WindowState createState() {
		WindowState ws = new WindowState();
		saveTo(ws);
		return ws;
	}

	/**
	 * Saves one map per top-level connection node, built from its own toState plus an "expanded"
	 * entry, under "connectionNodes"; restoreState reads the same keys back.
	 */
	public void saveTo(WindowState ws) {
		List states = new ArrayList<>();
		for (TreeItem item : getTree().getItems()) {
			if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
				t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) item.getData();
				t3.utils.StateMap state = new t3.utils.StateMap(node.toState(ws));
				state.put("expanded", item.getExpanded());
				states.add(state.getMap());
			}
		}
		ws.put("connectionNodes", states);
	}

	// Reopens the saved connection nodes and restores their expanded state
	public void restoreState(WindowState ws) {
		// Reads the list that saveTo wrote under "connectionNodes"; each saved node is restored in
		// its own asyncExec on the tree.
		List<Map<String, ?>> states = ws.get("connectionNodes");
		// Each entry is rebuilt after the window is made, once its connection controller exists.
		states.stream().map(t3.utils.StateMap::new)
		.forEach(state->t3.utils.swt.WidgetUtils.asyncExec(getTree(), ()->{
			t3.utils.layout.StateStore ss = new t3.utils.layout.StateStore();
			t3.utils.tree.ConnectionNode node = 
					(t3.utils.tree.ConnectionNode) 
					t3.utils.layout.TabLayoutData.restoreObject(
					t3.utils.tree.ConnectionNode.class, 
					state.getMap(), ss);
			if (node != null) {
				appWindow.getConnectionApp().getConnections().add(node);
				// expanded is read as a Boolean; every map that saveTo writes includes it.
				boolean expanded = (Boolean) state.get("expanded");
				if (expanded) {
					// Expansion waits for another asyncExec, which runs after the node has been
					// added to the connections.
					t3.utils.swt.WidgetUtils.asyncExec(getTree(), () -> {
						treeViewer.setExpandedState(node, true);
					});
				}
				UUID connectionId = node.getConnection().getConnectionId();
				appWindow.getConnectionApp().onConnectionRestored(connectionId);
			}
			// The view is refreshed with focus after each entry, whether or not a node came back.
			refreshView(true);
		}));
	}
	
	@Override
	public t3.utils.layout.BaseTabDescriptor getStateDescriptor() {
		return createState();
	}


	// ---- Lookups and updates that the window, the menu bar and the connection controller use ----

	/**
	 * Selects the node in the tree and scrolls to it; with expand set its children are shown
	 * (and loaded). A null node clears the selection.
	 */
	public void select(Object node, boolean expand) {
		if (node == null) {
			viewer.setSelection(StructuredSelection.EMPTY);
			return;
		}
		// Passing true makes the viewer reveal the node.
		viewer.setSelection(new StructuredSelection(node), true);
		if (expand) {
			viewer.setExpandedState(node, true);
		}
	}

	public void selectNode(Object node) {
		select(node, false);
	}

	/**
	 * A selection made on the tree widget itself tells no listener; with select set it is passed
	 * through the viewer, so the menus and the toolbar take it as the user's choice.
	 */
	public void setAutoSelect(boolean select) {
		if (select) {
			viewer.setSelection(viewer.getSelection(), true);
		}
	}

	/** Whether the tree has the keyboard focus, so actions work on its selection. */
	public boolean isFocused() {
		return tree.isFocusControl();
	}

	public void setEnabled(boolean enabled) {
		tree.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return tree.isEnabled();
	}

	/** Redraws the connection's node so its label shows the connection's new name. */
	public void notifyNameChanged(Connection2 connection, String name) {
		ConnectionNode node = findConnectionNode(connection);
		if (node != null) {
			viewer.update(node, null);
		}
	}

	/** The selected collections, in selection order. */
	public List<CollectionInfo> getSelectedCollections() {
		return selectedOf(CollectionInfo.class);
	}

	public List<ViewItem> getSelectedViews() {
		return selectedOf(ViewItem.class);
	}

	public List<t3.utils.tree.BucketNode> getSelectedBuckets() {
		return selectedOf(t3.utils.tree.BucketNode.class);
	}

	/**
	 * Keeps the selection order and skips other types; getSelectionData must not return null here.
	 */
	private <T> List<T> selectedOf(Class<T> type) {
		List<T> nodes = new ArrayList<>();
		for (Object node : getSelectionData()) {
			if (type.isInstance(node)) {
				nodes.add(type.cast(node));
			}
		}
		return nodes;
	}

	/** Reads the database's children again from the server (a copy added some) and redraws them. */
	public void refreshDatabase(DatabaseNode database) {
		reloadDatabase(database);
	}

	/** Reads the database's collections, views and buckets again from the server. */
	public void reloadDatabase(DatabaseNode database) {
		// runInUi puts the redraw on the UI thread once loadChildren reports the node.
		database.loadChildren(node -> runInUi(() -> viewer.refresh(node, true)));
	}

	/** Scrolls the tree to the node, opening its parents; with select set it is selected too. */
	public void reveal(Object node, boolean select) {
		// reveal opens the node's parents before the selection is applied.
		viewer.reveal(node);
		if (select) {
			select(node, false);
		}
	}

	/** Tabs of one collection (collection history) told of every change to a collection of the tree. */
	private final Set<t3.eldanex.gui.events.TabHost> collectionListeners = new LinkedHashSet<>();

	public void addCollectionListener(t3.eldanex.gui.events.TabHost tab) {
		collectionListeners.add(tab);
	}

	public void removeCollectionListener(t3.eldanex.gui.events.TabHost tab) {
		collectionListeners.remove(tab);
	}

	/** Forgets every collection listener, as their tabs are closed when collection history is switched off. */
	public void clearAll() {
		collectionListeners.clear();
	}

	/** Reads the database's children again and redraws its node; done runs on the UI thread after. */
	public void expandAsync(DatabaseNode database, Runnable done) {
		database.loadChildren(node -> runInUi(() -> {
			// done runs right after the redraw, in the same UI task.
			viewer.refresh(node, true);
			done.run();
		}));
	}

	/** The top-level node showing the connection, or null. */
	public ConnectionNode getNodeFor(app.utils.connman.ManagedConnection connection) {
		// Only a Connection2 can have a node; other managed connections give null.
		return connection instanceof Connection2 ? findConnectionNode((Connection2) connection) : null;
	}

	/** Open collection tabs; they are told when their collection is renamed or dropped. */
	private final Set<CollectionTab> queryTabs = new LinkedHashSet<>();

	public void register(CollectionTab tab) {
		queryTabs.add(tab);
	}

	public void unregister(CollectionTab tab) {
		queryTabs.remove(tab);
	}

	/**
	 * Stops telling the collection tabs of one collection about changes in the tree. A reconnect
	 * replaces the collection's node, so those tabs must not react to the old node going away.
	 */
	public void removeFloatingQueryTab(String databaseName, String collectionName) {
		// Removes the tabs whose database and collection names both match. databaseName and
		// collectionName must not be null, since equals is called on them.
		queryTabs.removeIf(tab -> databaseName.equals(tab.getDatabaseName()) && collectionName.equals(tab.getCollectionName()));
	}

	/**
	 * Stops telling the collection tabs of a tab folder about changes in the tree, when the folder
	 * goes away with its tabs.
	 */
	public void removeTab(t3.utils.swt.tabs.ClientHandle handle) {
		// Disposed tabs are dropped too, whatever folder they were in.
		queryTabs.removeIf(tab -> tab.isDisposed() || tab.getTabFolder() == handle);
	}

	/** The top-level node showing the connection, or null. Connections are matched by identity. */
	public ConnectionNode findConnectionNode(Connection2 connection) {
		for (TreeItem item : getTree().getItems()) {
			if (item.getData() instanceof ConnectionNode && ((ConnectionNode) item.getData()).getConnection() == connection) {
				return (ConnectionNode) item.getData();
			}
		}
		return null;
	}

	/** The node of the named database under the connection's node, or null. */
	public DatabaseNode findDatabaseNode(app.utils.connman.Connection connection, String databaseName) {
		// Connections are matched by identity, and only the first matching top-level node is asked
		// for the database.
		for (TreeItem item : getTree().getItems()) {
			if (item.getData() instanceof ConnectionNode && ((ConnectionNode) item.getData()).getConnection() == connection) {
				return ((ConnectionNode) item.getData()).getDatabase(databaseName);
			}
		}
		return null;
	}

	/**
	 * Reads the collections, views and buckets of the database from the server again and redraws
	 * its node (the connection's node when the database is not shown yet).
	 */
	public void refreshConnection(Connection2 connection, String databaseName) {
		// The server refresh starts first. Then the database node is redrawn, or the connection
		// node when no database node is found, or nothing when neither is found.
		connection.getCommands().refreshDatabase(databaseName);
		Object node = findDatabaseNode(connection, databaseName);
		if (node == null) {
			node = findConnectionNode(connection);
		}
		if (node != null) {
			viewer.refresh(node, true);
		}
	}

	/** Reads the collection's document count and indexes from the server again and redraws it. */
	public void refreshCollection(CollectionInfo collection) {
		// The viewer is refreshed even when the collection has no connection.
		Connection2 connection = collection.getConnection();
		if (connection != null) {
			connection.getCommands().refreshCollection(collection.getDatabaseName(), collection.getName());
		}
		viewer.refresh(collection, true);
	}

	/** Whether the selected node belongs to an open connection. */
	public boolean isConnected() {
		// False for an empty selection or for a node without a connection.
		Object selected = getSelectedObject();
		return selected instanceof ConnectionNode2 && ((ConnectionNode2) selected).getConnection() != null
				&& ((ConnectionNode2) selected).getConnection().isConnected();
	}

	/** Opens the map-reduce editor on the selected collection. */
	void openMapReduceForSelection() {
		// Needs exactly one selected collection; the last three arguments are passed as null.
		Object selected = getSingleSelectedObject();
		if (selected instanceof CollectionInfo) {
			CollectionInfo collection = (CollectionInfo) selected;
			appWindow.openMapReduce(appWindow.getDocumentTabs().getActiveHandle(), collection.getConnection(),
					collection.getDatabaseName(), collection.getName(), null, null, null);
		}
	}

	/**
	 * The flags of the Database and GridFS menus of the menu bar for the current selection: which
	 * of their entries act on it, and whether the labels take the plural.
	 */
	public MenuState getPermissions() {
		MenuState permissions = new MenuState();
		Object[] selection = getSelectionData();
		if (selection == null || selection.length == 0) {
			return permissions;
		}
		// The flags are derived from the whole selection, and databaseOf is asked only for a
		// single node.
		boolean sameConnection = allSameConnection(selection);
		boolean single = selection.length == 1;
		boolean notDemo = !ConnectionManagerUtil.isDemoMode();
		// Each allMatch is true only when every element has that type, so a database plus a
		// collection sets neither databases nor collections.
		boolean databases = Arrays.stream(selection).allMatch(DatabaseNode.class::isInstance);
		boolean collections = Arrays.stream(selection).allMatch(CollectionInfo.class::isInstance);
		boolean buckets = Arrays.stream(selection).allMatch(BucketItem.class::isInstance);
		DatabaseNode database = single ? databaseOf(selection[0]) : null;

		permissions.multiple = !single;
		permissions.canOpenInTree = single;
		permissions.canDrop = sameConnection && (databases || buckets);
		permissions.canCopyDatabases = notDemo && sameConnection && databases;
		permissions.canCopyCollections = notDemo && sameConnection && (collections || buckets);
		// Paste needs a single node inside a database and a non-empty clipboard.
		permissions.canPasteCollections = single && database != null && !clipboard.isEmpty();
		permissions.canExportCollections = notDemo && isSameConnectionSelection();
		permissions.canImportCollections = database != null;
		permissions.canCreateCollection = database != null;
		// Creating a view needs server version 3.4 or later on the database's connection; with a
		// 3.2 server the flag stays false.
		permissions.canCreateView = database != null && database.getConnection().isAtLeast(ServerVersion.of(3, 4));
		permissions.canManageUsers = database != null;
		permissions.canManageRoles = database != null;
		permissions.canShowDatabaseStats = database != null;
		permissions.canShowProfiler = database != null;
		permissions.canShowCollectionStats = single && selection[0] instanceof CollectionInfo;
		permissions.canUseGridFs = database != null;
		return permissions;
	}

	/** The database a node belongs to, or null for nodes above database level. */
	private static DatabaseNode databaseOf(Object node) {
		if (node instanceof DatabaseNode) {
			return (DatabaseNode) node;
		}
		if (node instanceof ChangeEvent) {
			return ((ChangeEvent) node).getDatabaseNode();
		}
		return null;
	}
}
