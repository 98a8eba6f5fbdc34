package app.utils.connman;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.pmw.tinylog.Logger;

/**
 * Keeps every line logged during a connect, so the progress panel can show the whole log when
 * something went wrong. Errors are also written to the application log.
 */
public class ConnectionLogBuffer implements ConnectionLogger {

	private final StringBuilder log = new StringBuilder();

	@Override
	public synchronized String getLog() {
		return log.toString();
	}

	@Override
	public synchronized void logMessage(final String message) {
		log.append(message).append('\n');
	}

	@Override
	public synchronized void logError(final String message, final boolean quiet, final Throwable error,
			final boolean hideStackTrace) {
		log.append("ERROR: ").append(message).append('\n');
		if (error != null && !hideStackTrace) {
			final StringWriter trace = new StringWriter();
			error.printStackTrace(new PrintWriter(trace));
			log.append(trace);
		}
		if (error != null) {
			Logger.error(error, message);
		} else {
			Logger.error(message);
		}
	}

	@Override
	public synchronized void reset() {
		log.setLength(0);
	}
}
