package t3.eldanex.gui.sqlexport;

import java.util.Map;

import app.utils.connman.ProgressDialog;
import app.utils.document.DocumentField;
import t3.utils.schema.ScanJob;
import t3.utils.swt.WidgetUtils;

/**
 * Scan job whose outcome is written into results under key. Waiters on monitor are woken once the
 * job ends.
 */
class ScanCallback implements ScanJob
{
	private Object lock;

	/**
	 * Field results.
	 */
	final Map results;

	/**
	 * Field key.
	 */
	final String key;

	/**
	 * Field monitor.
	 */
	final Object monitor;

	/**
	 * Field connection.
	 */
	final ProgressDialog connection;

	/**
	 * Field name.
	 */
	final String name;

	/**
	 * Field owner.
	 */
	final CollectionScanner owner;

	ScanCallback(final CollectionScanner owner, final Map results, final String key, final Object monitor,
		final ProgressDialog connection, final String name)
	{
		super();
		this.owner = owner;
		this.results = results;
		this.key = key;
		this.monitor = monitor;
		this.connection = connection;
		this.name = name;
		this.lock = new Object();
	}

	@Override
	public void setPaused(final boolean paused)
	{
	}

	@Override
	public void setCancelled(final boolean cancelled)
	{
		// Cancellation stores null under the key, so the waiter finds no schema.
		if (cancelled)
		{
			this.results.put(this.key, null);
		}
		// Waiters are woken whether or not the job was cancelled.
		synchronized (this.monitor)
		{
			this.monitor.notifyAll();
		}
		final ProgressDialog connection = this.connection;
		final String name = this.name;
		// The scan step is marked done in the progress dialog on the UI thread. The second argument is true only when the job
		// was not cancelled.
		WidgetUtils.runOnUi(() -> connection.completeStep(name, !cancelled, false));
	}

	@Override
	public boolean await()
	{
		return true;
	}

	@Override
	public void setSchema(final DocumentField schema)
	{
		// Writes are synchronized on results itself.
		synchronized (this.results)
		{
			this.results.put(this.key, schema);
		}
	}

	@Override
	public Object getResult()
	{
		return this.lock;
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}
}
