package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of one connection attempt, both those reported along the way and those
 * thrown, so the attempt can be judged at the end.
 */
public class ConnectionErrors {

	private final List<Exception> errors = new ArrayList<>();

	public synchronized void addError(final Exception e) {
		errors.add(e);
	}

	public synchronized boolean isSuccessful() {
		return errors.isEmpty();
	}

	public synchronized List<Exception> getErrors() {
		return List.copyOf(errors);
	}

	/**
	 * One exception for all errors: the first is the cause, the others are suppressed on it.
	 *
	 * @throws IllegalStateException when there were no errors
	 */
	public synchronized ConnectionException toException() {
		if (errors.isEmpty()) {
			throw new IllegalStateException("No connection errors");
		}
		final Exception first = errors.get(0);
		if (errors.size() == 1 && first instanceof ConnectionException) {
			return (ConnectionException) first;
		}
		final ConnectionException e = new ConnectionException(first.getMessage(), first);
		errors.subList(1, errors.size()).forEach(e::addSuppressed);
		return e;
	}
}
