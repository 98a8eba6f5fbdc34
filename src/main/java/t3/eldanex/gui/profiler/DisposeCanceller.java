package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Dispose canceller.
 *
 */
class DisposeCanceller implements DisposeListener {

	final ProfileTask task;

	final ProfilerPanel owner;

	/**
	 * Constructor.
	 *
	 * @param owner Owner panel.
	 * @param task Task to cancel.
	 */
	DisposeCanceller(ProfilerPanel owner, ProfileTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Only an unfinished task is cancelled, so disposing the panel after the task ended or
		// when none was given does nothing.
		if (null != task && !task.isFinished()) {
			task.cancel();
		}
	}

}
