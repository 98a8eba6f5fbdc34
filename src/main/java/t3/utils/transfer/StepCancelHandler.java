/*
 * Base for a step that runs one external tool process, reads its input stream line by line, and
 * hands each line, with tabs expanded, to a subclass. The started monitor guards process creation,
 * callback registration and abort so that they cannot interleave. Cancelled marks the end state,
 * reached either through abort or when the output ends. Progress lives in two counters read back
 * through getTimeout and getDeadline, and results go to a parent task and to child tasks keyed by
 * name.
 */
package t3.utils.transfer;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import db.tools.RestoreCommand;
import db.tools.ToolException;
import db.tools.ToolProcess;
import app.utils.docsview.AsyncTask;
import app.utils.docsview.MessageLevel;
import t3.utils.progress.ProgressTask;

public abstract class StepCancelHandler implements AsyncTask {

	/**
	 * started also serves as the lock for process, pendingActions and the cancel checks.
	 */
	protected final AtomicBoolean started = new AtomicBoolean(false), cancelled = new AtomicBoolean(false);
	/**
	 * Total starts at 1 and done at 0, so progress reads 0 of 1 until something updates it.
	 */
	protected final AtomicLong progressTotal = new AtomicLong(1), progressDone = new AtomicLong(0);
	protected final RestoreCommand builder;
	protected final ProgressTask parentOperation;
	protected final Map<String, ProgressTask> childOperations;
	/**
	 * Callbacks added before the process exists are kept here, and run attaches them once it
	 * builds the process.
	 */
	private List pendingActions = new ArrayList();

	private ToolProcess process = null;

	public StepCancelHandler(RestoreCommand builder, ProgressTask parentOperation, Map<String, ProgressTask> childOperations) {
		this.builder = Objects.requireNonNull(builder, "builder");
		this.parentOperation = Objects.requireNonNull(parentOperation, "parent operation");
		this.childOperations = (childOperations != null ? childOperations : Collections.emptyMap());
	}

	public void addCallback(Runnable callback) {
		synchronized (started) {
			// The callback is kept even after start, and is also added to the live process.
			pendingActions.add(callback);
			if (process != null) {
				process.addCallback(callback);
			}
		}
	}

	protected ToolProcess getProcess() {
		return process;
	}

	@Override
	public boolean isAborted() {
		// True once run has built the process, and it stays true from then on.
		return started.get();
	}

	@Override
	public boolean isPending() {
		// True only in the gap after cancellation while the process has not yet finished.
		return cancelled.get() && process != null && !process.isDone();
	}

	@Override
	public void abort() {
		synchronized (started) {
			// A second abort, or one that comes after run has finished, does nothing because
			// cancelled is already set.
			if (cancelled.get()) {
				return;
			}

			if (started.get()) {
				if (process != null) {
					// Kills the process and waits for it to exit while holding the lock, so the
					// start and the final check in run both wait for this.
					process.destroy();
					process.waitFor();
				}
			}

			cancelled.set(true);
		}

		// Tasks are failed outside the lock, after cancelled is set, so the final check in run
		// sees the flag and skips finish.
		Exception cancelled = new Exception("Cancelled");
		childOperations.values().forEach(o -> o.fail("", cancelled));
		parentOperation.fail("", cancelled);
	}

	protected abstract void handleOutputLine(String line);

	@Override
	public void run() {

		synchronized (started) {

			// A step aborted before it starts never builds a process.
			if (cancelled.get()) {
				return;
			}

			// A second call to run returns at once.
			if (started.get()) {
				return;
			}

			try {
				// If build throws ToolException, every task is failed and started stays false.
				process = builder.build();
				pendingActions.forEach((Consumer<Runnable>) process::addCallback);
				started.set(true);
			} catch (ToolException q) {
				Logger.error(q);
				reportError("Could not start " + builder.getName(), q.getMessage());
				return;
			}
		}

		// Reading happens outside the lock so that abort can take the lock and destroy the
		// process.
		BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		while (true) {
			try {
				String line = r.readLine();
				// End of stream is the only normal way out of the loop.
				if(line == null) {
					break;
				}
				
				// Each tab becomes four spaces; a tab between a and b becomes four spaces between
				// them.
				line = expandTabs(line);
				
				handleOutputLine(line);
			} catch (IOException ioex) {
				Logger.error(ioex);
				break;
			}
		}

		// End of output or a read error marks the handler cancelled and completes all tasks,
		// unless an abort already cancelled it. A later abort then returns early.
		synchronized (started) {
			if (cancelled.getAndSet(true)) {
				return;
			}
		}
		finish();
	}

	protected String expandTabs(String line) {
		return line.replace("\t", "    ");
	}

	@Override
	public long getTimeout() {
		return progressTotal.get();
	}

	@Override
	public long getDeadline() {
		return progressDone.get();
	}

	protected void reportError(String title, String message) {
		// One exception object is shared by the parent and every child.
		final var ex = new Exception(message);
		parentOperation.fail(title, ex);
		childOperations.values().forEach(o -> o.fail(title, ex));
	}

	protected void finish() {
		parentOperation.complete();
		childOperations.values().forEach(ProgressTask::complete);
	}

	protected void report(String message, MessageLevel level) {
		parentOperation.report(message, level);
	}

	/**
	 * An unknown name logs an error and skips the consumer, so a callback for a child that was
	 * never registered has no effect.
	 */
	protected void withOperation(String name, Consumer consummer) {

		final var task = (ProgressTask) childOperations.get(name);
		if (task == null) {
			Logger.error(new NullPointerException("operation not found: " + name), "Operation {0} will NOT be ran",
					name);
			return;
		}

		consummer.accept(task);
	}

	public static String userRolesName(String coll) {
		// userRolesName("admin") gives "admin.$userRoles".
		return coll + ".$userRoles";
	}

	public static String oplogName() {
		return ".$oplog";
	}

	/**
	 * qualify("shop", "orders") gives "shop.orders", the key that output handlers use to find
	 * child tasks.
	 */
	public static String qualify(String db, String coll) {
		return db + "." + coll;
	}

	// turns internal names such as ".$oplog" into "Oplog"
	public static String toDisplayName(String coll) {
		// Null and padding are handled first: null gives "" and " orders " gives "orders".
		coll = Strings.nullToEmpty(coll);
		coll = coll.trim();
		if (coll.startsWith(".$")) {
			return StringUtils.capitalize(coll.substring(2));
		}

		return coll;
	}
}
