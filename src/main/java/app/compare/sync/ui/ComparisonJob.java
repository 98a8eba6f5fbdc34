/*
 * Abstract base for comparison jobs. Subclasses start a comparison over source and target
 * connection lists, optionally at a given instant with run options, and can stop it.
 */
package app.compare.sync.ui;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;
import t3.utils.swt.tabs.ConnectionTab;

public abstract class ComparisonJob
{

	public ComparisonJob()
	{
		super();
	}

	public abstract void startCompare( List sourceConnections, List targetConnections,
		ComparisonSet comparisonSet, ConnectionTab connectionTab );

	public abstract void startCompareAt( final List sourceConnections,
		final List targetConnections, final ComparisonSet comparisonSet,
		final ConnectionTab connectionTab, final boolean fullRun, final String runType,
		final Instant now );

	/**
	 * Static, so every job of every subclass shares these four named threads; tasks beyond four
	 * wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool( 4,
		NamedThread.create( "DataComp.executor" ) );

	public ExecutorService getExecutor()
	{
		return executor;
	}

	public abstract void stop();
}
