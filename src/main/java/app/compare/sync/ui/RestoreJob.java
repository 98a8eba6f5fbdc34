package app.compare.sync.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.util.model.DatabaseNode;

/**
 * Waits, off the UI thread, until the databases expanded to restore saved comparisons have their
 * collections loaded in both trees, then runs the finishing step on the UI thread. It gives up
 * after a while, so a server that does not answer leaves the comparisons as they were.
 */
class RestoreJob implements Runnable
{
	private static final long TIMEOUT_MILLIS = 30_000;
	private static final long POLL_MILLIS = 100;

	private final Display display;
	private List<DatabaseNode> leftExpandedItems = new ArrayList<>();
	private List<DatabaseNode> rightExpandedItems = new ArrayList<>();
	private Runnable onFinished;
	private volatile boolean cancelled;

	RestoreJob( Display display )
	{
		this.display = display;
	}

	void setLeftExpandedItems( List<DatabaseNode> items )
	{
		this.leftExpandedItems = items;
	}

	void setRightExpandedItems( List<DatabaseNode> items )
	{
		this.rightExpandedItems = items;
	}

	void setOnFinished( Runnable onFinished )
	{
		this.onFinished = onFinished;
	}

	void cancel()
	{
		cancelled = true;
	}

	@Override
	public void run()
	{
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		try
		{
			while( !cancelled && !( allLoaded( leftExpandedItems ) && allLoaded( rightExpandedItems ) ) )
			{
				if( System.currentTimeMillis() > deadline )
				{
					Logger.warn( "Saved comparisons not restored: the databases did not load in time" );
					return;
				}
				Thread.sleep( POLL_MILLIS );
			}
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
			return;
		}
		if( !cancelled && onFinished != null && !display.isDisposed() )
		{
			display.asyncExec( () -> {
				if( !cancelled )
					onFinished.run();
			} );
		}
	}

	private static boolean allLoaded( List<DatabaseNode> nodes )
	{
		for( DatabaseNode node : nodes )
		{
			if( !node.isLoaded() )
				return false;
		}
		return true;
	}
}
