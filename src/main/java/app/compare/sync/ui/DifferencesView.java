package app.compare.sync.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.evnorio.ComparisonConfig;
import app.utils.docsview.DocsViewMode;
import app.utils.document.DiffKind;
import app.utils.metadata.CompareOptions;
import sync.view.NextPageAdapter;
import sync.view.PreviousPageAdapter;
import sync.view.SyncToSourceAdapter;
import sync.view.SyncViewContainer;
import sync.view.TargetSelectionAdapter;
import t3.utils.swt.GridDataBuilder;

/**
 * The "Differences" tab of a comparison's results: the differing, source-only and target-only
 * rows page by page, each document beside its partner, and buttons that copy selected fields or
 * documents from one side to the other through the documents view's apply.
 */
class DifferencesView extends SyncViewContainer
{
	final ComparisonResultsTab owner;
	private Label pageLabel;
	private Button previousButton;
	private Button nextButton;

	DifferencesView( ComparisonResultsTab owner, Composite parent, DocsViewMode mode, boolean paged, boolean editable )
	{
		super( parent, mode, paged, editable );
		this.owner = owner;
		applyThrough( () -> AppWindow.getInstance().getConnectionApp().getDocsView() );
	}

	/**
	 * One row across the three columns: page moves, the page shown, the differences-only switch
	 * and the legend.
	 */
	@Override
	protected void createToolbars( Composite parent )
	{
		Composite bar = new Composite( parent, SWT.NONE );
		bar.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).setSpan( 3, 1 ).build() );
		bar.setLayout( new GridLayout( 7, false ) );
		previousButton = new Button( bar, SWT.PUSH );
		previousButton.setText( "< Previous" );
		previousButton.addSelectionListener( new PreviousPageAdapter( this ) );
		nextButton = new Button( bar, SWT.PUSH );
		nextButton.setText( "Next >" );
		nextButton.addSelectionListener( new NextPageAdapter( this ) );
		pageLabel = new Label( bar, SWT.NONE );
		pageLabel.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
		differencesOnlyButton = new Button( bar, SWT.CHECK );
		differencesOnlyButton.setText( "Show differences only" );
		Button syncAllToTarget = new Button( bar, SWT.PUSH );
		syncAllToTarget.setText( "Sync all \u27F6" );
		syncAllToTarget.setToolTipText( "Makes the target collection like the source" );
		syncAllToTarget.addListener( SWT.Selection, e -> owner.syncAll( CompareOptions.TARGET ) );
		Button syncAllToSource = new Button( bar, SWT.PUSH );
		syncAllToSource.setText( "\u27F5 Sync all" );
		syncAllToSource.setToolTipText( "Makes the source collection like the target" );
		syncAllToSource.addListener( SWT.Selection, e -> owner.syncAll( CompareOptions.SOURCE ) );
		Button legend = new Button( bar, SWT.PUSH );
		legend.setText( "Legend" );
		legend.addListener( SWT.Selection, e -> new DifferenceLegendDialog( getShell(), "Legend", LegendItem.DIFFERING, LegendItem.SOURCE_ONLY,
			LegendItem.TARGET_ONLY, LegendItem.MATCH_FIELDS, LegendItem.FIELDS_EXCLUDED, LegendItem.NO_DIFF ).open() );
		bar.setVisible( paged );
	}

	/**
	 * Source label and copy-to-target button over the source tree, copy-to-source button and
	 * target label over the target tree.
	 */
	@Override
	protected void createButtonRows( Composite parent )
	{
		Composite left = new Composite( parent, SWT.NONE );
		left.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
		left.setLayout( new GridLayout( 2, false ) );
		sourceLabel = new CLabel( left, SWT.NONE );
		sourceLabel.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
		syncSelectedToTargetButton = new Button( left, SWT.PUSH );
		syncSelectedToTargetButton.setText( "Sync Selected \u27F6" );
		syncSelectedToTargetButton.setToolTipText( "Copies the selected documents or fields to the target collection" );
		syncSelectedToTargetButton.setEnabled( false );
		syncSelectedToTargetButton.addSelectionListener( new TargetSelectionAdapter( this ) );
		new Label( parent, SWT.NONE );
		Composite right = new Composite( parent, SWT.NONE );
		right.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
		right.setLayout( new GridLayout( 2, false ) );
		syncSelectedToSourceButton = new Button( right, SWT.PUSH );
		syncSelectedToSourceButton.setText( "\u27F5 Sync Selected" );
		syncSelectedToSourceButton.setToolTipText( "Copies the selected documents or fields to the source collection" );
		syncSelectedToSourceButton.setEnabled( false );
		syncSelectedToSourceButton.addSelectionListener( new SyncToSourceAdapter( this ) );
		targetLabel = new CLabel( right, SWT.RIGHT );
		targetLabel.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
	}

	/** Shows the page's pairs, first documents opened, and which rows they are. */
	@Override
	protected void showPage( int page )
	{
		showLoadedDocuments();
		int total = pairs.size();
		int last = Math.min( total, page + sourceDocs.size() );
		pageLabel.setText( total == 0 ? "No differences" : "Rows " + ( page + 1 ) + " - " + last + " of " + total );
		previousButton.setEnabled( page > 0 );
		nextButton.setEnabled( last < total );
		pageLabel.getParent().layout();
		linkCanvas.redraw();
	}

	@Override
	public void setProfile( ComparisonConfig profile )
	{
		this.profile = profile;
		DiffKind.initColours();
		setSelectedItem( profile.getEffectiveMatchFields() );
		setViewMode( profile.getCompareMode() );
		setFocusedItem( profile.getComparisonFields() );
		setHighlightedItem( profile.getIgnoredFields() );
	}
}
