package db.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * A started MongoDB tool process (mongodump, mongorestore, the shell). Its output, with stderr
 * merged in by the builder, is read from {@link #getInputStream()}. Callbacks and cleanups run
 * once, on a background thread, when the process has ended; ones added after that run at once.
 */
public class ToolProcess {

	private final MongoToolExecutable tool;
	private final Process process;
	private final List<Runnable> onExit = new ArrayList<>();
	private boolean exited;

	public ToolProcess(MongoToolExecutable tool, ProcessBuilder builder) throws MongoToolException {
		this.tool = tool;
		Logger.debug("Starting {0}", builder.command().get(0));
		try {
			this.process = builder.start();
		} catch (IOException e) {
			throw new MongoToolException("Could not start " + tool.getPath() + ": " + e.getMessage(), e);
		}
		process.onExit().thenRun(this::runExitActions);
	}

	/** The file name of the tool, e.g. mongorestore, as shown in messages. */
	public String getName() {
		return tool.getPath().getFileName().toString();
	}

	/** The tool's output, stdout and stderr together. */
	public InputStream getInputStream() {
		return process.getInputStream();
	}

	/** Runs callback when the process has ended. */
	public void addCallback(Runnable callback) {
		addExitAction(callback);
	}

	/** Removes what was prepared for the process (e.g. temporary files) once it has ended. */
	public void addCleanup(Runnable cleanup) {
		addExitAction(cleanup);
	}

	private void addExitAction(Runnable action) {
		synchronized (onExit) {
			if (!exited) {
				onExit.add(action);
				return;
			}
		}
		runSafely(action);
	}

	private void runExitActions() {
		List<Runnable> actions;
		synchronized (onExit) {
			exited = true;
			actions = new ArrayList<>(onExit);
			onExit.clear();
		}
		actions.forEach(ToolProcess::runSafely);
	}

	private static void runSafely(Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			Logger.warn(e, "Action after the end of a tool process failed");
		}
	}

	public boolean isDone() {
		return !process.isAlive();
	}

	/** The exit code, or -1 while the process still runs. */
	public int getExitCode() {
		return process.isAlive() ? -1 : process.exitValue();
	}

	/** Asks the process to stop. */
	public void destroy() {
		process.destroy();
	}

	/** Stops the process at once, as when the wanted output line was read. */
	public void terminate() {
		process.destroyForcibly();
	}

	/**
	 * Waits up to 10 s for the process to end, then kills it; returns its exit code, or -1 when
	 * the wait was interrupted.
	 */
	public int waitFor() {
		try {
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				process.waitFor();
			}
			return process.exitValue();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
