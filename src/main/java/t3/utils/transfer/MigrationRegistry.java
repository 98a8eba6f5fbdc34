/*
 * Holds a process-wide record of run state for each job UUID, so a job starts only when it is not
 * already marked running. It also offers helpers that report a failed action in an error dialog or
 * on a progress task. State methods synchronize on the single instance, and an id never seen has a
 * null state.
 */
package t3.utils.transfer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.progress.ProgressTask;

public class MigrationRegistry {

	private static MigrationRegistry instance = null;

	public static MigrationRegistry getInstance() {
		if (instance == null) {
			instance = new MigrationRegistry();
		}

		return instance;
	}

	private MigrationRegistry() {

	}

	private Map<UUID, RunState> states = new HashMap<>();

	public synchronized void markStopped(UUID cid) {
		// Entries are overwritten here and never removed.
		states.put(cid, RunState.NOT_RUNNING);
	}

	public synchronized RunState getState(UUID cid) {
		return states.get(cid);
	}

	/** Whether the job with this id was started and has not stopped yet. */
	public synchronized boolean isRunning(UUID cid) {
		return getState(cid) == RunState.RUNNING;
	}

	public synchronized boolean tryStart(UUID cid) {
		// The check and the set happen under one lock, so of two concurrent calls for the same id
		// only one gets true.
		final var running = getInstance().getState(cid) == RunState.RUNNING;
		if (running) {
			return false;
		}

		states.put(cid, RunState.RUNNING);
		return true;
	}

	/**
	 * The supplier must yield an SWT Shell, or the cast throws. For the action "restore", the
	 * title reads "Failed to execute restore".
	 */
	public void showErrorDialog(String action, String details, Supplier shell) {
		MessageDialogs.showError((Shell) shell.get(), "Failed to execute " + action, details);
	}

	public void reportFailure(String action, String details, ProgressTask task) {
		task.fail("Failed to execute " + action, new Exception(details));
	}

	public void reportWrappedFailure(String action, String details, ProgressTask task) {
		// Same title as reportFailure, but the details are carried in a CancelledException rather
		// than a plain Exception.
		task.fail("Failed to execute " + action, new CancelledException(details));
	}
}
