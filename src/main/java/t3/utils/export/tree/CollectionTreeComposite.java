package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.model.PendingEntry;
import t3.utils.Identifiers;
import t3.utils.accel.ActionIds;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.ContainerNode;
import t3.utils.tree.folders.DatabaseWrapperNode;
import app.utils.connman.Connection2;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

/**
 * Presents a toolbar for a tree viewer which shows the databases
 * of a connection and the collections of those databases, and lets
 * the user add or remove databases and collections.
 */
public class CollectionTreeComposite extends Composite {

	/**
	 * The collections added through this composite.
	 */
	protected final Set<CollectionInfo> collections;
	
	/**
	 * The databases added through this composite.
	 */
	protected final Set<DatabaseNode> databases;
	
	/**
	 * The entries added to the tree by {@link #loadPendingEntries(UUID)}.
	 */
	private final List<PendingEntry> pendingEntries;
	
	/**
	 * The "database.collection" paths of the collections created here.
	 */
	private Set<String> knownPaths = new HashSet<>();

	/**
	 * The toolbar containing buttons to add collection, add database, 
	 * remove collection, remove database, or refresh.
	 */
	protected ToolBar toolBar;
	
	/**
	 * The button in the toolbar to add a collection.
	 */
	protected ToolItem addCollectionItem;
	
	protected ToolItem spareItem;
	
	/**
	 * The button in the toolbar to remove a collection.
	 */
	protected ToolItem removeCollectionItem;
	
	/**
	 * The button in the toolbar to add a database.
	 */
	protected ToolItem addDatabaseItem;
	
	/**
	 * The button in the toolbar to remove a database.
	 */
	protected ToolItem removeDatabaseItem;
	
	/**
	 * The button in the toolbar to refresh a connection and its 
	 * collections.
	 */
	protected ToolItem refreshItem;
	
	/**
	 * Can be null when the one-argument constructor is used. Only getSelectedNode checks for null,
	 * so every other tree method needs setTreeViewer to have been called first.
	 */
	protected TreeViewer treeViewer;
	
	/**
	 * The context menu for the database tree viewer.
	 */
	protected Menu contextMenu;

	/**
	 * Instantiates a new instance.
	 * 
	 * @param parent	the parent control.
	 */
	public CollectionTreeComposite(Composite parent) {
		// Starts with empty mutable sets and list and no viewer. The caller must supply the viewer
		// through setTreeViewer.
		this(parent,null,new HashSet<>(),new HashSet<>(),new ArrayList<>());
	}

	/**
	 * Instantiates a new instance using the given collections and
	 * databases.
	 * 
	 * @param parent		the parent control.
	 * @param treeViewer	an existing tree viewer.
	 * @param collections	a collection of {@link CollectionInfo}
	 *                      objects.
	 * @param databases		a collection of {@link DatabaseNode}
	 *                      objects.
	 * @param pendingEntries	the entries to add to the tree.
	 */
	public CollectionTreeComposite(Composite parent, TreeViewer treeViewer,
			                       Set<CollectionInfo> collections, 
			                       Set<DatabaseNode> databases,  List<PendingEntry> pendingEntries) {
		// The sets and list are stored by reference, so additions and removals made here show up
		// in the caller's collections.
		super(parent,SWT.NONE);
		this.treeViewer = treeViewer;
		this.collections = collections;
		this.databases = databases;
		this.pendingEntries = pendingEntries;
		
		// Create widgets
		createToolBar();
	}

	/**
	 * Call this before createContextMenu, which reads the tree from this viewer.
	 */
	public void setTreeViewer(TreeViewer viewer) {
		this.treeViewer = viewer;
	}
	
	/**
	 * Gets the collections added through this composite.
	 * 
	 * @return the collections as a set of {@link CollectionInfo} 
	 *         objects.
	 */
	public Set<CollectionInfo> getCollections() {
		return collections;
	}
	
	/**
	 * Gets the databases added through this composite.
	 * 
	 * @return the databases as a set of {@link DatabaseNode} 
	 *         objects.
	 */
	public Set<DatabaseNode> getDatabases() {
		return databases;
	}
	
	/**
	 * Creates this instance's toolbar and adds it as a child.
	 */
	protected void createToolBar() {

		toolBar = (ToolBar) WidgetFactory2.DEFAULT.createToolBar(this);
		toolBar.setLayout(LayoutBuilder.create().build());
		toolBar.setLayoutData(GridDataBuilder.create().build());
		
		// Create buttons
		addCollectionItem = new ToolItem(toolBar,SWT.PUSH);
		addCollectionItem.setText("Add collection");
		addCollectionItem.setToolTipText("Add collection");
		addCollectionItem.setImage(IconRegistry2.getIcon(IconKey.CollectionAdd));
		// Every toolbar item starts disabled. updateToolBarState enables them once a node is
		// selected.
		addCollectionItem.setEnabled(false);
		addCollectionItem.addSelectionListener(new AddCollectionListener(this));
		
		removeCollectionItem = new ToolItem(toolBar,SWT.PUSH);
		removeCollectionItem.setText("Remove collection");
		removeCollectionItem.setToolTipText("Remove collection");
		removeCollectionItem.setImage(IconRegistry2.getIcon(IconKey.CollectionRemove));
		removeCollectionItem.setEnabled(false);
		removeCollectionItem.addSelectionListener(new RemoveCollectionListener(this));
		
		addDatabaseItem = new ToolItem(toolBar,SWT.PUSH);
		addDatabaseItem.setText("Add database");
		addDatabaseItem.setToolTipText("Add database");
		addDatabaseItem.setImage(IconRegistry2.getIcon(IconKey.DatabaseAdd));
		addDatabaseItem.setEnabled(false);
		addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));
		
		removeDatabaseItem = new ToolItem(toolBar,SWT.PUSH);
		removeDatabaseItem.setText("Remove database");
		removeDatabaseItem.setToolTipText("Remove database");
		removeDatabaseItem.setImage(IconRegistry2.getIcon(IconKey.DatabaseRemove));
		removeDatabaseItem.setEnabled(false);
		removeDatabaseItem.addSelectionListener(new RemoveDatabaseListener(this));
		
		refreshItem = new ToolItem(toolBar,SWT.PUSH);
		refreshItem.setText("Refresh");
		refreshItem.setToolTipText("Refresh");
		refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		refreshItem.setEnabled(false);
		refreshItem.addSelectionListener(new RefreshListener(this));
	}
	
	/**
	 * Needs a non-null treeViewer. The menu is created empty, and fillContextMenu fills it from
	 * the current selection.
	 */
	public void createContextMenu() {
		
		final Tree tree = treeViewer.getTree();
		
		contextMenu = new Menu(tree.getShell(),SWT.POP_UP);
		tree.setMenu(contextMenu);
		contextMenu.addMenuListener(new MenuShowListener(this));
	}
	
	/**
	 * Old items are disposed first so that repeated calls don't pile up duplicates. The enabling
	 * rules here match updateToolBarState.
	 */
	protected void fillContextMenu() {

		// Dispose the previous menu items
		final MenuItem[] menuItems = contextMenu.getItems();
		for (final MenuItem menuItem : menuItems) {
			menuItem.dispose();
		}
		
		// Check the selected tree node
		final ConnectionNode2 selectedNode = getSelectedNode();
		
		// Add collection menu item
		final ContextMenuItem addCollectionMenuItem = new ContextMenuItem(contextMenu,SWT.NONE);
		addCollectionMenuItem.setText("Add collection");
		addCollectionMenuItem.setImage(IconRegistry2.getIcon(IconKey.CollectionAdd));
		addCollectionMenuItem.setEnabled((selectedNode instanceof DatabaseNode) || 
				                         (selectedNode instanceof DatabaseWrapperNode) ||
				                         (selectedNode instanceof CollectionInfo));
		addCollectionMenuItem.addSelectionListener(new AddCollectionMenuListener(this));

		// Remove collection menu item
		final ContextMenuItem removeCollectionMenuItem = new ContextMenuItem(contextMenu,SWT.NONE);
		removeCollectionMenuItem.setText("Remove collection");
		removeCollectionMenuItem.setImage(IconRegistry2.getIcon(IconKey.CollectionRemove));
		// Enabled only when the selected node is in the collections set. Collections that are only
		// in the tree don't count.
		removeCollectionMenuItem.setEnabled(collections.contains(selectedNode));
		removeCollectionMenuItem.addSelectionListener(new RemoveCollectionMenuListener(this));

		// Add database menu item
		final ContextMenuItem addDatabaseMenuItem = new ContextMenuItem(contextMenu,SWT.NONE);
		addDatabaseMenuItem.setText("Add database");
		addDatabaseMenuItem.setImage(IconRegistry2.getIcon(IconKey.DatabaseAdd));
		addDatabaseMenuItem.setEnabled((selectedNode instanceof ConnectionNode) ||
				                       (selectedNode instanceof DatabaseNode) || 
				                       (selectedNode instanceof CollectionInfo));
		addDatabaseMenuItem.addSelectionListener(new AddDatabaseMenuListener(this));

		// Remove database menu item
		final ContextMenuItem removeDatabaseMenuItem = new ContextMenuItem(contextMenu,SWT.NONE);
		removeDatabaseMenuItem.setText("Remove database");
		removeDatabaseMenuItem.setImage(IconRegistry2.getIcon(IconKey.DatabaseRemove));
		removeDatabaseMenuItem.setEnabled(databases.contains(selectedNode));
		removeDatabaseMenuItem.addSelectionListener(new RemoveDatabaseMenuListener(this));
		
		// Setup refresh menu item
		final ContextMenuItem refreshMenuItem = new ContextMenuItem(contextMenu, SWT.NONE);
		refreshMenuItem.setText("Refresh");
		refreshMenuItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		// Refresh needs a selected node of any kind.
		refreshMenuItem.setEnabled(selectedNode != null);
		refreshMenuItem.addSelectionListener(new RefreshMenuListener(this));
		refreshMenuItem.setAccelerator(ActionIds.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
	}
	
	/**
	 * Adds a collection to the model based on the current selected
	 * database or collection. Prompts the user for the name of the
	 * collection.
	 */
	public void addCollection() {

		// Null means nothing suitable was selected or the dialog was cancelled. In that case the
		// model is not changed.
		final CollectionInfo collection = promptCollection("Add New Collection");
		if (collection != null) {
			collections.add(collection);
			// The key is the database name and collection name joined by a dot, for example
			// "sales" and "orders" give "sales.orders".
			knownPaths.add(collection.getDatabaseName() + "." + collection.getName());
			
			// The container is refreshed first so the new node has a tree item before it is
			// selected and revealed.
			treeViewer.refresh(collection.getContainer(),true);
			
			final StructuredSelection selection = new StructuredSelection(collection);
			treeViewer.setSelection(selection,true);
			// The selection was changed in code, so the toolbar is brought back in line with it.
			updateToolBarState();
		}
	}
	
	/**
	 * Removes the selected collection from the model.
	 */
	public void removeCollection() {
		
		final ConnectionNode2 selectedNode = getSelectedNode();
		if (selectedNode instanceof CollectionInfo) {
			final CollectionInfo collection = (CollectionInfo)selectedNode;
			// The collection is detached from its container before the refresh, so the refreshed
			// container no longer lists it.
			collection.remove();
			collections.remove(collection);
			treeViewer.refresh(collection.getContainer(),true);
			updateToolBarState();
		}
	}
	
	/**
	 * Prompts for a collection name and selects the resulting
	 * collection in the tree.
	 */
	public void renameCollection() {
		final CollectionInfo collection = promptCollection("Rename Collection");
		if (collection != null) {
			treeViewer.refresh(collection.getContainer(),true);
			final StructuredSelection selection = new StructuredSelection(collection);
			treeViewer.setSelection(selection,true);
		}
	}
	
	/**
	 * Prompts the user for a collection name in the database of the
	 * selected node and creates the collection.
	 * 
	 * @param title	the dialog title.
	 * @return the new collection, or {@code null} if nothing suitable
	 *         is selected or the dialog was cancelled.
	 */
	protected CollectionInfo promptCollection(String title) {
		// The parent database comes from the selected database, the database of a wrapper, or the
		// database of a sibling collection. Any other selection, including none, returns null
		// without opening a dialog.
		final ConnectionNode2 selectedNode = getSelectedNode();
		final DatabaseNode parent;
		if (selectedNode instanceof DatabaseNode) {
			parent = (DatabaseNode)selectedNode;
		} else if (selectedNode instanceof DatabaseWrapperNode) {
			parent = ((DatabaseWrapperNode)selectedNode).getDatabase();
		} else if (selectedNode instanceof CollectionInfo){
			parent = ((CollectionInfo)selectedNode).getDatabase();
		} else {
			return null;
		}
		
		CollectionInfo collection = ("Rename Collection".equals(title) && selectedNode instanceof CollectionInfo)
				? (CollectionInfo)selectedNode : null;
		
		// Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
		final NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(),title,
				"Please enter a name for the collection:",(collection != null) ? collection.getName() : "",
				collectionNameValidator(parent),false);
		if (dialog.open() == Window.OK) {
			if (collection != null) {
				collection.setName(dialog.getValue());
			} else {
				collection = new CollectionInfo(dialog.getValue(),parent.getCollectionsContainer());
			}
			return collection;
		}
		return null;
	}
	
	/**
	 * Adds a database to the model based on the current selected
	 * connection, database, or collection. Prompts the user for the
	 * name of the database.
	 */
	public void addDatabase() {
				
		// The connection comes from the selected connection, or from the connection of the
		// selected database or collection. Other selections do nothing.
		final ConnectionNode connection;
		final ConnectionNode2 selectedNode = getSelectedNode();
		if (selectedNode instanceof ConnectionNode) {
			connection = (ConnectionNode)selectedNode;
		} else if (selectedNode instanceof DatabaseNode) {
			connection = ((DatabaseNode)selectedNode).getConnectionNode();
		} else if (selectedNode instanceof CollectionInfo) {
			connection = ((CollectionInfo)selectedNode).getDatabase().getConnectionNode();
		} else {
			return;
		}
		
		final NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(),"Add New Database",
			"Please enter a name for the database:","",databaseNameValidator(connection));
		if (dialog.open() == Window.OK) {
			final String name = dialog.getValue();
			
			final DatabaseNode database = new DatabaseNode(name,connection);
			databases.add(database);
			
			// The whole tree is refreshed because the new database hangs under a connection node.
			treeViewer.refresh(true);
			
			final StructuredSelection selection = new StructuredSelection(database);
			treeViewer.setSelection(selection,true);
			updateToolBarState();
		}
	}
	
	/**
	 * Removes the currently selected database from this model.
	 */
	public void removeDatabase() {
		final ConnectionNode2 selectedNode = getSelectedNode();
		if (selectedNode instanceof DatabaseNode) {
			final DatabaseNode database = (DatabaseNode)selectedNode;
			// The database is removed from the connection's model as well as from the set of
			// databases added here.
			database.getConnectionNode().removeChild(database);
			databases.remove(database);
			treeViewer.refresh(true);
			updateToolBarState();
		}
	}
	
	/**
	 * Reloads the connection of the selected node and rebuilds the
	 * tree once that is done.
	 */
	public void refresh() {
		
		// Only the first selected item is used. A selection that is not a ConnectionNode2 does
		// nothing.
		final Object selectedData = getSelectedData();
		if (selectedData instanceof ConnectionNode2) {

			// The task is passed to refreshConnection, which runs it once the connection is
			// reloaded, to rebuild the tree and reselect the connection.
			final Runnable task = () -> refreshTree(((ConnectionNode2)selectedData).getConnection()); 
			AppWindow.getInstance().getConnectionApp().refreshConnection(((ConnectionNode2)selectedData).getConnectionId(),(ConnectionNode2)selectedData,task);
		}
	}
	

	private void refreshTree(Connection2 connectionToSelect) {
		
		// The input must be a mutable List of ConnectionNode. It is cleared and refilled in place,
		// so the viewer keeps the same input object.
		final List<ConnectionNode> input = (List<ConnectionNode>)treeViewer.getInput();
		if (input != null) {
			// Rebuild the input nodes from the current connections, keeping only those shown before
			final List<ConnectionNode> original = List.copyOf(input);
			input.clear();
			// the main tree's input holds a node per open connection
			for (final Object open : (List<?>) AppWindow.getInstance().getTreeWrapper().getViewer().getInput()) {
				if (open instanceof ConnectionNode && original.stream().anyMatch(
						shown -> shown.getConnectionId().equals(((ConnectionNode) open).getConnectionId()))) {
					input.add(ConnectionNode.of(((ConnectionNode) open).getConnection()));
				}
			}
		}
		
		// The selection is set after the refresh so the rebuilt nodes already have tree items. If
		// no node matches, the selection is left as it is.
		treeViewer.refresh();
		treeViewer.getTree().setFocus();
		if (input != null && connectionToSelect != null) {
			input.stream().filter(b -> b.getConnection().equals(connectionToSelect)).findFirst().ifPresent(b -> treeViewer.setSelection(new StructuredSelection(b)));
		}
		updateToolBarState();
	}

	private Object getSelectedData() {
		final Object[] all = getSelectedDataArray();
		if (all == null || all.length == 0) return null;
		return all[0];
	}

	private Object[] getSelectedDataArray() {
		final Tree tree = treeViewer.getTree();
		// A disposed tree yields null instead of an SWT exception.
		if (tree.isDisposed()) return null;

		final TreeItem[] selectedItems = tree.getSelection();
		if (selectedItems == null) return null;

		// Holds the data of each selected item, in the tree's selection order.
		return Arrays.stream(selectedItems).map(Widget::getData).toArray();
	}

	/**
	 * Updates the enabled and disabled state of this instance's 
	 * toolbar items based on the current selection of the tree 
	 * viewer.
	 */
	public void updateToolBarState() {
		
		final ConnectionNode2 selectedNode = getSelectedNode();
		if (selectedNode != null) {
			toolBar.setEnabled(true);
			addCollectionItem.setEnabled((selectedNode instanceof DatabaseNode) || 
					                     (selectedNode instanceof DatabaseWrapperNode) || 
					                     (selectedNode instanceof CollectionInfo));
			addDatabaseItem.setEnabled((selectedNode instanceof ConnectionNode) || 
					                   (selectedNode instanceof DatabaseNode) || 
					                   (selectedNode instanceof CollectionInfo));
			// Remove is enabled only for nodes held in the collections or databases sets.
			final boolean selectedCollection = collections.contains(selectedNode);
			removeCollectionItem.setEnabled(selectedCollection);
			removeDatabaseItem.setEnabled(databases.contains(selectedNode));
			refreshItem.setEnabled(true);
		} else {
			// With no selection every item is disabled, including refresh.
			final ToolItem[] items = toolBar.getItems();
			for (final ToolItem item : items) {
				item.setEnabled(false);
			}
		}
	}
	
	/**
	 * Loads the children of the given database node through the
	 * content provider if they have not been loaded yet.
	 * 
	 * @param node	the node to expand.
	 */
	public void expandNode(ConnectionNode2 node) {

		// Only unloaded DatabaseNodes are handled. The content provider's getChildren is called to
		// start loading, and its result is discarded. The provider must be a
		// DatabaseContentProvider.
		if (node instanceof DatabaseNode) {
			final DatabaseNode databaseNode = (DatabaseNode)node;
			final boolean expand = !databaseNode.isLoaded();
			if (expand) {
				final DatabaseContentProvider contentProvider = (DatabaseContentProvider)treeViewer.getContentProvider();
				contentProvider.getChildren(node);
			}
		}
	}
	
	public ConnectionNode2 getSelectedNode() {
		
		// Returns null when no viewer has been set yet.
		if (treeViewer == null) return null;

		final TreeItem[] items = treeViewer.getTree().getSelection();
		if (items == null || items.length == 0) {
			return null;
		}
		// When several items are selected, the first one wins. Item data must be a
		// ConnectionNode2.
		return (ConnectionNode2)items[0].getData();
	}
	
	/**
	 * Adds the databases and collections of the pending entries for
	 * the given connection to the tree and expands them.
	 * 
	 * @param connectionId	the id of the connection whose entries are added.
	 */
	public void loadPendingEntries(UUID connectionId) {
		
		// With no pending entries, the method only refreshes the tree.
		if (!pendingEntries.isEmpty()) {
			// Find the connection node from the first tree item upwards
			final ConnectionNode2 connRoot = (ConnectionNode2) treeViewer.getTree().getItems()[0].getData();
			ConnectionNode2 cNode = connRoot;
			ConnectionNode connection = null;
			while (cNode != null) {
				if (cNode instanceof ConnectionNode) {
					connection = (ConnectionNode)cNode;
					break;
				}
				cNode = cNode.getParent();
			}
			if (connection != null) {
				Set<DatabaseNode> touchedNodes = new HashSet<>();
				for (PendingEntry pendingEntry : pendingEntries) {
					
					// Entries that belong to other connections are skipped.
					if (pendingEntry.getConnectionId().equals(connectionId)) {
						String dbName = pendingEntry.getDatabaseName();
						DatabaseNode toUse = connection.findDatabase(dbName);
						if (toUse == null) {
							toUse = new DatabaseNode(dbName,connection);
						}
						// touchedNodes makes sure loadChildren is started only once per database,
						// even when many entries share it. The callback checks for disposal in
						// case it runs after the tree is gone.
						if (!touchedNodes.contains(toUse)) {
							toUse.loadChildren((Consumer<ContainerNode>) dbNode -> { 
								if (!WidgetUtils.isDisposed(treeViewer.getTree())) { 
									treeViewer.refresh(dbNode,true);
								}
							});
							touchedNodes.add(toUse);
						}
						String collectionName = pendingEntry.getCollectionName();
						CollectionInfo child = toUse.findCollection(collectionName);
						if (child == null) {
							// Only collections that are not already present are recorded in
							// knownPaths.
							knownPaths.add(toUse.getName() + "." + collectionName);
							child = new CollectionInfo(collectionName, toUse.getCollectionsContainer());
						}
						treeViewer.setExpandedState(toUse.getCollectionsContainer(), true);
					}
				}
			}
		}
		// The refresh runs even when nothing was added.
		treeViewer.refresh(true);
	}
	
	/**
	 * Returns the live set, not a copy.
	 */
	public Set<String> getKnownPaths() {
		return knownPaths;
	}
	
	/**
	 * Creates a validator for the name of a new database on the
	 * given connection.
	 * 
	 * @param connection	the connection the database is added to.
	 * @return the validator.
	 */
	protected IInputValidator databaseNameValidator(ConnectionNode connection) {
		// The duplicate check runs before the syntax rules. Only the first warning is shown, and
		// null means the name is accepted.
		return s -> {
			if (connection.findDatabase(s) != null) {
				return "Database name already exists";
			}
			List<String> warnings = Identifiers.validateDatabaseName(s);
			if (!warnings.isEmpty()) { 
				return warnings.get(0);
			}
			return null;
		};
		
	}
	
	/**
	 * Creates a validator for the name of a new collection in the
	 * given database.
	 * 
	 * @param database	the database the collection is added to.
	 * @return the validator.
	 */
	protected IInputValidator collectionNameValidator(DatabaseNode database) {
		// The checks run in order: duplicate in this database, then syntax, then the namespace
		// check. A blank namespace warning counts as valid.
		return s -> {
			if (database != null && database.findCollection(s) != null) {
				return String.format("Collection name (%s) already exists", s);
			}
			List<String> warnings = Identifiers.validateCollectionName(s);
			if (!warnings.isEmpty()) { 
				return warnings.get(0);
			}
			return Identifiers.checkNamespace(database.getConnection(),database.getName(),s).filter(warn -> !StringUtils.isBlank(warn)).orElse(null);
		};
		
	}

}
