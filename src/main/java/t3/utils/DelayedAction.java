package t3.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

/**
 * Runs an action once a delay has passed without a new restart, e.g. a search after the user
 * stopped typing. Created on the UI thread, the action runs on the UI thread.
 */
public class DelayedAction
{
	private final Runnable action;
	private final long delayMillis;
	private final ScheduledExecutorService timer;
	private final Display display;
	private ScheduledFuture<?> pending;

	public DelayedAction(Runnable action, long delayMillis, String name)
	{
		this.action = action;
		this.delayMillis = delayMillis;
		this.timer = Executors.newSingleThreadScheduledExecutor(NamedThread.factory(name));
		this.display = Display.getCurrent();
	}

	/**
	 * Starts the delay again; a run that was waiting is dropped.
	 */
	public synchronized void restart()
	{
		if (pending != null)
		{
			pending.cancel(false);
		}
		pending = timer.schedule(this::fire, delayMillis, TimeUnit.MILLISECONDS);
	}

	private void fire()
	{
		if (display == null)
		{
			action.run();
		}
		else if (!display.isDisposed())
		{
			display.asyncExec(action);
		}
	}
}
