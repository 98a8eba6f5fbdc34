package app.compare.sync.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.sync.ui.model.ComparisonEntry;
import app.util.model.CollectionInfo;
import app.util.model.DatabaseNode;
import app.utils.connman.Connection2;
import app.utils.document.DiffKind;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The setup of a compare-and-sync: the source connections' databases and collections on the left,
 * the target ones on the right, and below them the table of collection pairs to compare. A pair
 * is added by selecting a collection on each side (or a database on each side, to pair the
 * collections of the same name); each pair marks both collections with its own colour. Compare
 * runs the pairs through the comparison job, which opens a results tab for each.
 */
public class ByteLengthWeigher extends Composite
{
	final ClientHandle folder;
	final ComparisonJob jobRunner;
	/** Connection2 entries: the source side, the target side, and both for labels. */
	List sourceConnections = new ArrayList();
	List targetConnections = new ArrayList();
	List connections = new ArrayList();
	ComparisonSet comparisonSet = new ComparisonSet();

	TreeViewer sourceTreeViewer;
	TreeViewer targetTreeViewer;
	TableViewer viewer;
	/** The table's rows in the order of the comparisons list. */
	List<TableItem> tableItems = new ArrayList<>();
	final Color differingForeground;

	private ToolItem addItem;
	private ToolItem matchItem;
	private ToolItem removeItem;
	private ToolItem compareItem;
	private ToolItem clearItem;
	private List<ComparisonEntry> selectedEntries = new ArrayList<>();
	private final Map<Connection2, List<DatabaseNode>> databases = new ConcurrentHashMap<>();

	public ByteLengthWeigher( Composite parent, ClientHandle folder, ComparisonJob jobRunner )
	{
		super( parent, SWT.NONE );
		this.folder = folder;
		this.jobRunner = jobRunner;
		DiffKind.initColours();
		differingForeground = getDisplay().getSystemColor( SWT.COLOR_LIST_FOREGROUND );
		setLayout( new GridLayout( 1, false ) );

		createToolbar();

		SashForm sash = new SashForm( this, SWT.VERTICAL );
		sash.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, true ).build() );
		SashForm trees = new SashForm( sash, SWT.HORIZONTAL );
		sourceTreeViewer = createTree( trees, "Source", ControlKind.SourceTree );
		targetTreeViewer = createTree( trees, "Target", ControlKind.TargetTree );
		createTable( sash );
		sash.setWeights( new int[] { 3, 2 } );
		updateToolbar();
	}

	private void createToolbar()
	{
		ToolBar bar = new ToolBar( this, SWT.FLAT | SWT.RIGHT );
		addItem = new ToolItem( bar, SWT.PUSH );
		addItem.setText( "Add comparison" );
		addItem.setToolTipText( "Pairs the collection selected on each side" );
		addItem.addListener( SWT.Selection, e -> openItem() );
		matchItem = new ToolItem( bar, SWT.PUSH );
		matchItem.setText( "Pair by name" );
		matchItem.setToolTipText( "Pairs the collections of the same name in the databases selected on each side" );
		matchItem.addListener( SWT.Selection, e -> pairByName() );
		removeItem = new ToolItem( bar, SWT.PUSH );
		removeItem.setText( "Remove" );
		removeItem.addListener( SWT.Selection, e -> removeSelected() );
		clearItem = new ToolItem( bar, SWT.PUSH );
		clearItem.setText( "Clear" );
		clearItem.addListener( SWT.Selection, e -> {
			comparisonSet.reset( viewer );
			refreshTable();
		} );
		new ToolItem( bar, SWT.SEPARATOR );
		compareItem = new ToolItem( bar, SWT.PUSH );
		compareItem.setText( "Compare" );
		compareItem.setToolTipText( "Compares the selected pairs, or all of them when none is selected" );
		compareItem.addSelectionListener( new OpenSelectionListener( this ) );
	}

	private TreeViewer createTree( Composite parent, String title, ControlKind side )
	{
		Composite panel = new Composite( parent, SWT.NONE );
		panel.setLayout( new GridLayout( 1, false ) );
		new Label( panel, SWT.NONE ).setText( title );
		TreeViewer tree = new TreeViewer( panel, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		tree.getTree().setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, true ).build() );
		tree.setContentProvider( new ConnectionTreeContent( tree ) );
		tree.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element )
			{
				return element instanceof Connection2 ? ( (Connection2) element ).getDisplayName() : String.valueOf( element );
			}
		} );
		tree.addTreeListener( new TreeExpansionRedrawer( this ) );
		tree.addSelectionChangedListener( e -> onSelectionChanged() );
		tree.getTree().addListener( SWT.EraseItem, side == ControlKind.SourceTree ? new SourceTreeListener( this ) : new TargetTreeListener( this ) );
		tree.getTree().addMouseListener( side == ControlKind.SourceTree ? new TreeDoubleClickListener( this ) : new ItemDoubleClickListener( this ) );
		return tree;
	}

	private void createTable( Composite parent )
	{
		viewer = new TableViewer( parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL );
		viewer.getTable().setHeaderVisible( true );
		viewer.getTable().setLinesVisible( true );
		viewer.setContentProvider( ArrayContentProvider.getInstance() );
		addColumn( "Source collection", 280, new SourceLabelProvider( this ) );
		addColumn( "", 40, new ArrowLabelProvider( this ) );
		addColumn( "Target collection", 280, new TargetLabelProvider( this ) );
		addColumn( "Target database", 220, new ConnectionLabelProvider( this ) );
		viewer.getTable().addListener( SWT.EraseItem, new TableItemColourer( this ) );
		viewer.getTable().addSelectionListener( new SelectionCallbackAdapter( this ) );
		viewer.getTable().addFocusListener( new FocusRefreshListener( this ) );
		viewer.getTable().addMouseListener( new DoubleClickListener( this ) );
		viewer.setInput( comparisonSet.getComparisons() );
	}

	private void addColumn( String title, int width, t3.utils.swt.StyledLabelProvider provider )
	{
		TableViewerColumn column = new TableViewerColumn( viewer, SWT.LEFT );
		column.getColumn().setText( title );
		column.getColumn().setWidth( width );
		column.setLabelProvider( new DelegatingStyledCellLabelProvider( provider ) );
	}

	/**
	 * Shows these connections and the saved comparisons of the set; the comparisons are tied to
	 * the trees once the databases they name have loaded.
	 */
	public void setConnections( List sources, List targets, ComparisonSet set )
	{
		sourceConnections = new ArrayList( sources );
		sourceConnections.removeIf( Objects::isNull );
		targetConnections = new ArrayList( targets );
		targetConnections.removeIf( Objects::isNull );
		connections = new ArrayList( sourceConnections );
		connections.addAll( targetConnections );
		comparisonSet = set;
		List sourceIds = new ArrayList();
		sourceConnections.forEach( c -> sourceIds.add( ( (Connection2) c ).getId() ) );
		List targetIds = new ArrayList();
		targetConnections.forEach( c -> targetIds.add( ( (Connection2) c ).getId() ) );
		comparisonSet.setSourceConnectionIds( sourceIds );
		comparisonSet.setTargetConnectionIds( targetIds );
		sourceTreeViewer.setInput( sourceConnections );
		targetTreeViewer.setInput( targetConnections );
		refreshTable();
		comparisonSet.restoreComparisons( sourceTreeViewer, targetTreeViewer, viewer, this );
	}

	public ComparisonSet getComparisonSet()
	{
		return comparisonSet;
	}

	/** Paints a collection that is part of a pair in the pair's colour. */
	void dispatch( ControlKind side, Event event )
	{
		if( !( event.item instanceof TreeItem ) || !( event.item.getData() instanceof CollectionInfo ) )
			return;
		CollectionInfo collection = (CollectionInfo) event.item.getData();
		ComparisonEntry entry = side == ControlKind.SourceTree ? comparisonSet.findLeft( collection ) : comparisonSet.findRight( collection );
		if( entry == null || entry.getColor() == null || ( event.detail & SWT.SELECTED ) != 0 )
			return;
		event.gc.setBackground( entry.getColor() );
		event.gc.fillRectangle( event.x, event.y, event.width, event.height );
		event.detail &= ~SWT.BACKGROUND;
	}

	void redrawTrees()
	{
		sourceTreeViewer.getTree().redraw();
		targetTreeViewer.getTree().redraw();
	}

	/** Pairs the collections selected in the two trees. */
	void openItem()
	{
		TreeItem left = selectedItem( sourceTreeViewer );
		TreeItem right = selectedItem( targetTreeViewer );
		if( left == null || right == null || !( left.getData() instanceof CollectionInfo ) || !( right.getData() instanceof CollectionInfo ) )
		{
			MessageDialogs.showInfo( getShell(), "Add comparison", "Select a collection in the source tree and one in the target tree." );
			return;
		}
		comparisonSet.addComparison( left, right );
		refreshTable();
	}

	/** Pairs the collections of the same name in the databases selected in the two trees. */
	private void pairByName()
	{
		TreeItem left = selectedItem( sourceTreeViewer );
		TreeItem right = selectedItem( targetTreeViewer );
		if( left == null || right == null || !( left.getData() instanceof DatabaseNode ) || !( right.getData() instanceof DatabaseNode ) )
		{
			MessageDialogs.showInfo( getShell(), "Pair by name", "Select a database in the source tree and one in the target tree." );
			return;
		}
		sourceTreeViewer.setExpandedState( left.getData(), true );
		targetTreeViewer.setExpandedState( right.getData(), true );
		for( TreeItem source : left.getItems() )
		{
			for( TreeItem target : right.getItems() )
			{
				if( source.getData() instanceof CollectionInfo && target.getData() instanceof CollectionInfo
					&& ( (CollectionInfo) source.getData() ).getName().equals( ( (CollectionInfo) target.getData() ).getName() ) )
					comparisonSet.addComparison( source, target );
			}
		}
		refreshTable();
	}

	private static TreeItem selectedItem( TreeViewer tree )
	{
		TreeItem[] selection = tree.getTree().getSelection();
		return selection.length == 0 ? null : selection[0];
	}

	private void removeSelected()
	{
		refreshSelection();
		for( ComparisonEntry entry : selectedEntries )
			comparisonSet.remove( entry );
		refreshTable();
	}

	/** Compares the selected pairs, or every usable pair when none is selected. */
	void openSelection()
	{
		List<ComparisonEntry> entries = selectedEntries.isEmpty() ? comparisonSet.getEnabledComparisons() : selectedEntries;
		entries.removeIf( entry -> !entry.isValid() );
		if( entries.isEmpty() )
		{
			MessageDialogs.showInfo( getShell(), "Compare", "Add a pair of collections to compare first." );
			return;
		}
		ComparisonSet run = new ComparisonSet();
		run.setComparisons( entries );
		run.setSourceConnectionIds( comparisonSet.getSourceConnectionIds() );
		run.setTargetConnectionIds( comparisonSet.getTargetConnectionIds() );
		Logger.info( "Comparing {} pair(s)", entries.size() );
		jobRunner.startCompare( sourceConnections, targetConnections, run, folder.getConnectionTab() );
	}

	/** Reads which pairs are selected in the table. */
	void refreshSelection()
	{
		selectedEntries = new ArrayList<>( ( (IStructuredSelection) viewer.getSelection() ).toList() );
	}

	void onSelectionChanged()
	{
		refreshSelection();
		updateToolbar();
	}

	void updateToolbar()
	{
		boolean hasPairs = !comparisonSet.getComparisons().isEmpty();
		removeItem.setEnabled( !selectedEntries.isEmpty() );
		clearItem.setEnabled( hasPairs );
		compareItem.setEnabled( hasPairs );
		addItem.setEnabled( !sourceConnections.isEmpty() && !targetConnections.isEmpty() );
		matchItem.setEnabled( addItem.getEnabled() );
	}

	private void refreshTable()
	{
		comparisonSet.refreshTable( viewer );
		tableItems = new ArrayList<>( Arrays.asList( viewer.getTable().getItems() ) );
		redrawTrees();
		refreshSelection();
		updateToolbar();
	}

	/**
	 * Connections, their databases and the databases' collections. Databases and collections are
	 * read off the UI thread; the tree shows them once they are in.
	 */
	private final class ConnectionTreeContent implements ITreeContentProvider
	{
		private final TreeViewer tree;

		ConnectionTreeContent( TreeViewer tree )
		{
			this.tree = tree;
		}

		@Override
		public Object[] getElements( Object input )
		{
			return ( (List<?>) input ).toArray();
		}

		@Override
		public Object[] getChildren( Object parent )
		{
			if( parent instanceof Connection2 )
			{
				Connection2 connection = (Connection2) parent;
				List<DatabaseNode> loaded = databases.get( connection );
				if( loaded == null )
				{
					databases.put( connection, new ArrayList<>() );
					load( parent, () -> {
						List<DatabaseNode> nodes = new ArrayList<>();
						for( String name : connection.getDatabaseNames() )
							nodes.add( new DatabaseNode( connection, connection.getId(), name ) );
						databases.put( connection, nodes );
					} );
					return new Object[0];
				}
				return loaded.toArray();
			}
			if( parent instanceof DatabaseNode )
			{
				DatabaseNode database = (DatabaseNode) parent;
				if( !database.isLoaded() )
				{
					Connection2 connection = (Connection2) database.getParentItem();
					load( parent, () -> {
						List<CollectionInfo> collections = new ArrayList<>();
						for( String name : connection.getDatabase( database.getName() ).listCollectionNames() )
							collections.add( new CollectionInfo( database, name ) );
						collections.sort( ( a, b ) -> a.getName().compareToIgnoreCase( b.getName() ) );
						database.getChildren().clear();
						database.getChildren().addAll( collections );
						database.setLoaded( true );
					} );
				}
				return database.getChildren().toArray();
			}
			return new Object[0];
		}

		private void load( Object parent, Runnable reading )
		{
			Thread thread = new Thread( () -> {
				try
				{
					reading.run();
				}
				catch( RuntimeException e )
				{
					Logger.error( e, "Reading {} failed", parent );
					getDisplay().asyncExec( () -> {
						if( !isDisposed() )
							MessageDialogs.showError( getShell(), "Compare and Sync", e );
					} );
					return;
				}
				getDisplay().asyncExec( () -> {
					if( !tree.getTree().isDisposed() )
						tree.refresh( parent );
				} );
			}, "ByteLengthWeigher::load" );
			thread.setDaemon( true );
			thread.start();
		}

		@Override
		public Object getParent( Object element )
		{
			if( element instanceof CollectionInfo )
				return ( (CollectionInfo) element ).getDatabase();
			if( element instanceof DatabaseNode )
				return ( (DatabaseNode) element ).getParentItem();
			return null;
		}

		@Override
		public boolean hasChildren( Object element )
		{
			return element instanceof Connection2 || element instanceof DatabaseNode;
		}
	}
}
