package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * Receives what happens while a connection is opened: messages, warnings, errors, and named
 * actions that start and finish. The progress panel shows them, providers only capture failures,
 * and a logger that overrides nothing writes them to the application log. The methods come in
 * pairs the implementations use under different names (logError/log, getLabel/getPrefix,
 * flush/close); each of a pair falls back on the other's default.
 */
public interface ConnectionLogger {

	/** Names the source in the application log; null for none. */
	default String getPrefix() {
		return null;
	}

	default String getLabel() {
		return getPrefix();
	}

	default void logMessage(final String message) {
		Logger.info("{}{}", getPrefix() == null ? "" : getPrefix() + ": ", message);
	}

	default void logWarning(final String message) {
		Logger.warn("{}{}", getPrefix() == null ? "" : getPrefix() + ": ", message);
	}

	/**
	 * @param quiet the error is shown only in the log, not to the user
	 * @param hideStackTrace log the message without the exception's stack trace
	 */
	default void log(final String message, final boolean quiet, final Throwable error, final boolean hideStackTrace) {
		if (hideStackTrace || error == null) {
			Logger.error("{}{}", getPrefix() == null ? "" : getPrefix() + ": ", message);
		} else {
			Logger.error(error, message);
		}
	}

	default void logError(final String message, final boolean quiet, final Throwable error, final boolean hideStackTrace) {
		log(message, quiet, error, hideStackTrace);
	}

	/** An action (e.g. "Connecting to x") begins. */
	default void startAction(final String action) {
		logMessage(action);
	}

	/** The action ended; a failure is logged as a warning unless quiet. */
	default void finishAction(final String action, final boolean success, final boolean quiet) {
		if (success) {
			logMessage(action + ": done");
		} else if (!quiet) {
			logWarning(action + ": failed");
		}
	}

	/** Everything logged so far, for loggers that keep it; empty for the others. */
	default String getLog() {
		return "";
	}

	/** Forgets what was kept so far. */
	default void reset() {
		flush();
	}

	/** Writes out what is buffered; nothing for unbuffered loggers. */
	default void flush() {
	}

	default void close() {
		flush();
	}
}
