/*
 * Shows a running operation as a three-column row under the parent: a cancel tool item, an
 * indeterminate progress bar and a status label. Messages go into a ConnectionLogBuffer, and the
 * latest one appears in the label; each widget change is posted through WidgetUtils.runAsync and
 * first checks that root is not disposed. The cancel item starts with a TableViewOwner listener,
 * which setCancelAction swaps for a CancelActionListener. Both reset and disposeAndNotify remove
 * the row from the parent, but only disposeAndNotify then runs the registered DoneListeners.
 */
package app.utils.connman;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class ProgressBarPanel implements ConnectionLogger
{
	private final Composite parent;
	private final SelectionAdapter cancelListener;
	private ToolItem cancelItem;

	Composite root;
	private ToolBar toolBar;
	private Label statusLabel;

	/**
	 * Insertion order is kept, and a listener added twice runs once.
	 */
	private final LinkedHashSet<DoneListener> listeners = new LinkedHashSet<>();
	private final ConnectionLogBuffer log = new ConnectionLogBuffer();


	public ProgressBarPanel( final Composite parent )
	{
		this.parent = parent;
		cancelListener = new TableViewOwner( this );
		buildUi();
	}


	@Override
	public String getLog()
	{
		return log.getLog();
	}


	@Override
	public void logMessage( final String text )
	{
		// Once the parent is disposed, the message is dropped, neither buffered nor shown.
		if( WidgetUtils.isDisposed( parent ) )
			return;

		log.logMessage( text );
		updateStatus( text );
	}


	@Override
	public void logError( final String message, final boolean blocking, final Throwable e, final boolean keepColor )
	{
		// Errors are only buffered; the status label keeps its last message.
		log.logError( message, blocking, e, keepColor );
	}


	@Override
	public void reset()
	{
		log.reset();
		WidgetUtils.runAsync( () ->
		{
			if( !WidgetUtils.isDisposed( root ) )
			{
				root.dispose();
				// The relayout lets the parent reclaim the space the removed row took.
				parent.layout( true );
			}
		} );
	}


	public void addListener( final DoneListener onUpdateDone )
	{
		listeners.add( onUpdateDone );
	}


	public void cancel()
	{
		if( WidgetUtils.isDisposed( root ) || WidgetUtils.isDisposed( cancelItem ) )
			return;

		// Firing a synthetic selection runs whichever cancel listener is attached at that moment.
		cancelItem.notifyListeners( SWT.Selection, new Event() );
	}


	public void disposeAndNotify()
	{
		WidgetUtils.runAsync( () ->
		{
			if( !WidgetUtils.isDisposed( root ) )
			{
				root.dispose();
				parent.layout( true );
			}
			// Listeners run even when root was already disposed, in the order they were added.
			listeners.forEach( Runnable::run );
		} );
	}


	public void setCancelAction( final Consumer cancelAction )
	{
		if( WidgetUtils.isDisposed( cancelItem ) )
			return;

		// The default listener is removed so a click runs only the given action.
		cancelItem.removeSelectionListener( cancelListener );
		cancelItem.addSelectionListener( new CancelActionListener( this, cancelAction ) );
	}


	private void buildUi()
	{
		root = WidgetUtils.createGridComposite( parent, 3, false, false, false, false );

		toolBar = (ToolBar)WidgetFactory2.DEFAULT.create( root );
		toolBar.setLayoutData( GridDataBuilder.create()
				.align( 1, SWT.CENTER )
				.grab( false, false )
				.build() );

		cancelItem = new ToolItem( toolBar, SWT.PUSH );
		cancelItem.setImage( IconRegistry2.getImage( IconKey.Cancel ) );
		cancelItem.addSelectionListener( cancelListener );

		final var progressMonitor = new Composite( root, SWT.NONE );
		progressMonitor.setLayoutData( GridDataBuilder.create()
				.align( 4, SWT.CENTER )
				.span( 1, 1 )
				.grab( false, false )
				.hint( 250, SWT.DEFAULT )
				.build() );
		progressMonitor.setLayout( LayoutBuilder.create()
				.numColumns( 1 )
				.equalWidth( false )
				.margins( 0, 0 )
				.spacing( 0, 0 )
				.extendedMargins( 0, 0, 0, 0 )
				.build() );

		final var progressBar = new ProgressBar( progressMonitor, SWT.INDETERMINATE );
		progressBar.setLayoutData( GridDataBuilder.create()
				.align( 4, 4 )
				.span( 1, 1 )
				.grab( true, false )
				.build() );

		statusLabel = new Label( root, SWT.NONE );
		statusLabel.setLayoutData( GridDataBuilder.create()
				.align( 1, SWT.CENTER )
				.span( 1, 1 )
				.grab( true, false )
				.build() );
	}


	private void updateStatus( final String text )
	{
		WidgetUtils.runAsync( () ->
		{
			if( !WidgetUtils.isDisposed( root ) )
			{
				// A message such as Connecting shows as Connecting...; both layouts are redone so
				// the label can resize to the new text.
				statusLabel.setText( text + "..." );
				root.layout( true );
				parent.layout( true );
			}
		} );
	}
}
