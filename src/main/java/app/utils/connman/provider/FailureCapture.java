/*
 * Connection logger that records each logged error's exception in a shared reference and ignores
 * warnings and flushes.
 */
package app.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.ConnectionLogger;

/**
 * Just captures failures.
 */
class FailureCapture implements ConnectionLogger {

	final ManagedOpener outer;
	final AtomicReference< Throwable > failureRef;

	FailureCapture( ManagedOpener outer, final AtomicReference< Throwable > failureRef ) {
		this.outer = outer;
		this.failureRef = failureRef;
	}

	
	@Override
	public String getLabel() {
		return null;
	}

	
	@Override
	public void logError(String message, boolean quiet, Throwable exception, boolean logLiterals) {
		// A later error overwrites an earlier one, so only the last survives.
		this.failureRef.set( exception );
	}

	
	@Override
	public void logWarning(String message) {
		// Do nothing.
	}

	
	@Override
	public void flush() {
		// Do nothing.
	}
	
}
