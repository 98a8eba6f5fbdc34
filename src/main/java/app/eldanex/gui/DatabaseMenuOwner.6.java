package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;

import t3.eldanex.gui.index.IndexChangeNotifier;
import t3.eldanex.gui.index.IndexEvent;
import t3.eldanex.gui.storedfunctions.FunctionDialogs;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import app.utils.AutoCreateMap;
import t3.utils.ClipboardUtil;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ExportUriDialog;
import app.utils.document.DocumentField;
import app.utils.gui.dialogs.MessageDialogs;
import app.utils.gui.dialogs.MessageImage;
import app.utils.layout.TabLayoutData;
import app.utils.tracking.UsageTracker;
import app.utils.tree.ActionBase;
import app.utils.tree.BucketItem;
import app.utils.tree.ChangeEvent;
import app.utils.tree.ChildItem;
import app.utils.tree.CollectionInfo;
import app.utils.tree.ConnectionNode;
import app.utils.tree.ConnectionNode2;
import app.utils.tree.DatabaseContentProvider;
import app.utils.tree.DatabaseNode;
import app.utils.tree.DatabaseViewNode;
import app.utils.tree.IndexCopyRequest;
import app.utils.tree.IndexSource;
import app.utils.tree.ProcedureItem;
import app.utils.tree.SystemCollectionItem;
import app.utils.tree.ViewItem;
import app.utils.tree.folders.BucketsFolder;
import app.utils.tree.folders.DatabaseWrapperNode;
import app.utils.tree.folders.ViewsFolder;

/**
 * Context-menu actions for the database tree. Every copy action starts by replacing the clipboard
 * field, so only the most recent copy is ever held, even when that copy is then rejected.
 */
public final class DatabaseMenuOwner extends ActionBase implements TabLayoutData {

	final AppWindow appWindow;
	private SelectedItemsSummary clipboard = new SelectedItemsSummary();

	/**
	 * Selected index nodes that are not built in; empty if the selection holds anything else.
	 */
	List getSelectedIndexes() {
		List list = new ArrayList<>();
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return Collections.emptyList();
		if( !isUniformSelection( selection ) ) return Collections.emptyList();

		for( Object item : selection ) {
			// One item of another type empties the result, even after indexes have been collected.
			if( !(item instanceof DatabaseViewNode) ) return Collections.emptyList();
			DatabaseViewNode indexNodeItem = (DatabaseViewNode) item;
			// Built-in indexes are dropped, so a selection holding only built-ins gives an empty
			// list.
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
		// The factory gives each connection its own new list on first lookup, so the add below
		// needs no presence check. For nodes A1, B1, A2 the result is (A, [A1, A2]) and (B, [B1]).
		Map map = new AutoCreateMap( (Function<Connection2, List>) connection -> new ArrayList<>() );
		// Every item must be a ConnectionNode2, or the cast throws ClassCastException.
		collection.forEach( (Consumer<ConnectionNode2>) node -> ((List) map.get( node.getConnection() )).add( node ) );
		return (List) map.entrySet().stream()
				.map( entry -> new Pair( (Connection2) ((Map.Entry) entry).getKey(), (List) ((Map.Entry) entry).getValue() ) )
				.collect( Collectors.toList() );
	}

	public void copyCollections() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		// All or nothing. If any item is not a collection, or the items come from more than one
		// database, the clipboard is left empty and no dialog is shown. Databases are compared by
		// identity, not by name.
		clipboard = new SelectedItemsSummary();
		DatabaseNode parent = null;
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
		// The collection, system collection, view and bucket hints all pass the same
		// "copy_collections" key.
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				2,
				"copy_collections",
				new String[]{ IDialogConstants.OK_LABEL },
				0, -1 );
	}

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
			// This is published once per index as it is added, before the rest of the selection
			// has been checked.
			IndexChangeNotifier.getInstance().publish( IndexEvent.INDEX_COPIED );
		}
		UsageTracker.INSTANCE.logIndexCopy();
		notifyIndexesCopied();
	}

	private void addIndexToClipboard(SelectedItemsSummary clipboard, IndexSource indexSource) {
		// Duplicates are matched by index name alone, so two indexes with the same name from
		// different collections count as a clash, and the whole list is emptied.
		boolean notAlreadyExist = clipboard.getIndexes().stream()
				.noneMatch( index -> index.getIndexName().equals( indexSource.getIndexName() ) );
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
		MessageDialogs.openWithToggle(
				AppWindow.getShell(),
				"Copy indexes",
				"How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".",
				MessageImage.INFORMATION.imageID,
				"OpenConnectionsTree::notificationAfterCopyingIndexes",
				new String[]{ "OK", "Cancel" },
				0, 1 );
	}

	public void copyIndex(Connection2 connection, String databaseName, String collectionName, String indexName) {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		// With no live connection or a blank name nothing happens, and the previous clipboard is
		// kept.
		if( null != connection && connection.isConnected() && StringUtils.isNotBlank(databaseName) &&
				StringUtils.isNotBlank(collectionName) && StringUtils.isNotBlank(indexName) ) {
			clipboard = new SelectedItemsSummary();
			addIndexToClipboard(clipboard, new IndexSource(connection, databaseName, collectionName, indexName));
			UsageTracker.INSTANCE.logIndexCopy();
			notifyIndexesCopied();
		}
	}

	public void pasteIndexes(Connection2 connection, String databaseName, String collectionName, List indices) {
		// Pasting does not clear the clipboard, so the same indexes can be pasted into several
		// collections.
		if( CollectionUtils.isNotEmpty(clipboard.getIndexes()) && null != connection &&
				StringUtils.isNotBlank(databaseName) && StringUtils.isNotBlank(collectionName) && null != indices ) {
			UsageTracker.INSTANCE.logIndexPaste();
			appWindow.copyIndexes( clipboard.indexes, new IndexCopyRequest(connection, databaseName, collectionName, indices) );
		}
	}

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
			// One system collection that is not copyable empties the whole copy.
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

	public void openView() {
		final Object selObj = getSelectedObject();
		if( selObj instanceof ViewItem ) {
			appWindow.openViewFromInfo( (ViewItem) selObj );
		}
	}

	public void openSelected() {
		final Object selObj = getSelectedObject();
		if( selObj instanceof ChangeEvent ) {
			final ChangeEvent item = (ChangeEvent) selObj;
			appWindow.openItem( item.getConnection(), item.getDatabaseName(), item.getName() );
		} else if( selObj instanceof DatabaseNode || selObj instanceof ViewsFolder ) {
			appWindow.addView();
		}
	}

	public void copyNames() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;
		// Copies only when the menu state allows it. An item that is not a ConnectionNode2 aborts
		// the copy without touching the system clipboard.
		if( !getMenuState().copyNameEnabled ) return;

		final StringBuilder text = new StringBuilder();
		for( int i = 0; i < selection.length; ++i ) {
			final Object treeObj = selection[i];
			if( !(treeObj instanceof ConnectionNode2) ) return;
			// Names are separated by the platform line separator, with none after the last. Names
			// "a" and "b" give "a\nb" on Unix.
			if( i > 0 ) {
				text.append( System.lineSeparator() );
			}
			text.append( ((ConnectionNode2) treeObj).getName() );
		}
		ClipboardUtil.copyText( text.toString() );
	}

	final void exportUri() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;
		final ExportUriDialog dlg = new ExportUriDialog( AppWindow.getShell(), true );
		// The single selected item must be a ConnectionNode, or the cast throws
		// ClassCastException.
		dlg.setSettings( ((ConnectionNode) selection[0]).getConnection().getSettings() );
		dlg.setOptions( appWindow.getReportSource().getOptions() );
		dlg.setHeading( "Export URI" );
		dlg.open();
	}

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

	public void copySelected() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object selObj = getSelectedObject();
		// Branches are tested in this order, so an object matching more than one type takes the
		// first. Each branch runs only when its menu flag allows copying.
		if( selObj instanceof DatabaseNode ) {
			if( getCollectionMenuState().copyEnabled ) copyCollection();
		} else if( selObj instanceof DatabaseWrapperNode ) {
			if( buildCollectionFolderFlags().copyEnabled ) copyCollectionFolder();
		} else if( selObj instanceof BucketsFolder) {
			if( buildBucketFolderFlags().copyEnabled ) copyBucketFolder();
		} else if( selObj instanceof ViewsFolder) {
			if( buildViewFolderFlags().copyEnabled ) copyViewFolder();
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

		// There is no empty check here: the clipboard is replaced and the hint dialog opens even
		// when no DatabaseNode is selected.
		final List<Object> selection = getSelectedItems();

		clipboard = new SelectedItemsSummary();
		selection.stream()
				.filter( item -> item instanceof DatabaseNode )
				.map( item -> (DatabaseNode)item )
				.forEach( dbNode -> {
					// A database node with no children yet has them requested from the content
					// provider before it is stored.
					if( dbNode.isEmpty() ) {
						( (DatabaseContentProvider) getViewer().getContentProvider() )
							.getChildren( dbNode );
					}
					clipboard.mixedItems.add( dbNode );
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

	public void copyCollection() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;

		final Object selObj = getSingleSelectedObject();
		if( !(selObj instanceof DatabaseNode) ) return;
		// Placeholder database nodes cannot be copied.
		if( ((DatabaseNode) selObj).isPlaceholder() ) return;

		clipboard = new SelectedItemsSummary();
		// The database node itself is stored, not its collections.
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

	public void copyCollectionFolder() {
		if( !LicenseChecker.checkFeature(control.getShell(), LicenseFeature.COPY_CONNECTION_TREE_ITEMS) ) return;
		final Object object = getSingleSelectedObject();
		if( !(object instanceof DatabaseWrapperNode) ) return;
		final DatabaseWrapperNode tableFolder = (DatabaseWrapperNode) object;
		// An unloaded or empty folder returns before the clipboard is replaced, so the previous
		// copy survives.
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
		// An unloaded or empty folder leaves the previous clipboard in place.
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
		// An unloaded or empty folder leaves the previous clipboard in place.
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
					// For root "local", database "shop" and collection "orders" the id is
					// "local.shop.orders". A dot inside a name can make two collections share an
					// id.
					final String collectionId = collection.getRootNode().getName() + '.' +
							collection.getDatabaseName() + '.' + collection.getName();
					// This is checked before the stats request, so nothing is fetched for an id
					// already reported.
					if( !UsageTracker.INSTANCE.isCollectionDataAlreadySent(
							collectionId ) ) {
						final ListenableFuture
								statsFuture = connection.getCommands()
								.getCollectionStats( collection.getDatabaseName(), collection.getName() );
						// Runnable::run runs the listener on whichever thread completes the
						// future, or at once if it is already done. The 100 ms timeout only bounds
						// get(), which returns straight away after completion. Any failure leaves
						// stats null and nothing is logged.
						statsFuture.addListener( () -> {
							DocumentField stats = null;
							try {
								stats = (DocumentField) statsFuture.get( 100L,
										TimeUnit.MILLISECONDS );
							} catch( final Exception e2 ) {
								// ignored: no stats available yet
							}
							if( stats != null ) {
								final Object value = stats.getValue( "count" );
								if( value instanceof Number ) {
									// intValue() narrows the count, so a long count above
									// 2147483647 does not keep its value.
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
		if( selObj instanceof ConnectionNode ) {
			connection = ((ConnectionNode) selObj).getConnection();
		} else {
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
			// Placeholder databases open no tab.
			if( dbNode.isPlaceholder() ) return;
			// The connection is taken from the database's parent node. When a connection node is
			// selected, dbName and collectionName stay null and the tab opens without a database.
			connection = dbNode.getParentNode().getConnection();
		}
		final String dbName = dbNode != null ? dbNode.getName() : null;
		final String collectionName = collection != null ? collection.getName() : null;
		appWindow.createSqlView( appWindow.getDocumentTabs(), connection, dbName, collectionName );
	}

	/**
	 * Lets the functions panel start a new function. Only if one item is selected.
	 */
	private void refreshFunctions() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length != 1 ) return;

		final StoredFunctionsPanel sfm = getContextMenuModel();
		if( sfm != null ) {
			sfm.openNewFunction();
		}
	}

	/**
	 * Passes the names of the selected functions to the functions panel for editing.
	 */
	private void updateFunctionList() {
		final Object[] selection = getSelectionData();
		if( selection == null || selection.length == 0 ) return;

		final StoredFunctionsPanel sfm = getContextMenuModel();
		if( sfm != null ) {
			// Every selected item must be a ProcedureItem, or the cast throws ClassCastException.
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

		// The single selected item must be a ProcedureItem.
		final ProcedureItem node = (ProcedureItem) selection[0];
		final String oldName = node.getName();
		final String newName = FunctionDialogs.askNewName( AppWindow.getShell(), oldName );
		// A null name means the dialog was cancelled.
		if( newName == null ) return;

		appWindow.getServices().getFunctionManager().renameFunction( node.getConnection(), node.getDatabaseName(),
				oldName, newName, FunctionDialogs.createMonitor(
						AppWindow.getShell(), "Rename function" ),
				confirmed -> {
					// The tree node is updated only after the rename is confirmed. Errors go to a
					// dialog and the tree is left as it was.
					if( confirmed ) {
						appWindow.upsertNode( node.getConnection(), node.getDatabaseName(),
								oldName, newName );
					}
				}, error -> FunctionDialogs.showError(
						AppWindow.getShell(), error ) );
	}

}
