/*
 * Validates input text as JSON on whatever thread calls run, through a FileJsonReader created
 * fresh for each run. Cancellation works through an AtomicBoolean that this task shares with the
 * reader, and getTimeout and getDeadline report the reader's total size and current offset. The
 * outcome goes to the listener, which must be set before run for any event to be delivered.
 */
package t3.utils.transfer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ProgressHandle;

public class FileImportTask implements Runnable, ProgressHandle {

	private boolean running = false;
	private AtomicBoolean cancelRequested = new AtomicBoolean(false);
	private ValidationListener listener;
	private JsonValidator container;
	private ValidationResult result;
	private boolean failed = false;

	private String inputText = null;

	public FileImportTask(String inputText) {
		this.inputText = inputText;
	}

	public boolean isFailed() {
		return failed;
	}

	@Override
	public boolean isAborted() {
		// True only from the moment validation starts until the finally block of run.
		return running;
	}

	@Override
	public boolean isPending() {
		return cancelRequested.get();
	}

	@Override
	public void abort() {
		// Sets the flag the reader shares; once validate returns, run reports the cancellation.
		cancelRequested.set(true);
	}

	@Override
	public long getTimeout() {
		// Requires run to have created the reader first; before that, container is null.
		return container.totalSize;
	}

	@Override
	public long getDeadline() {
		return container.offset;
	}

	@Override
	public void run() {
		try {
			Logger.debug("Json validation started: " + this);
			result = new ValidationResult();
			container = new FileJsonReader(inputText);
			// Cleared before it is shared so that an abort left over from an earlier run does not
			// cancel this one; the finally block sets it again.
			cancelRequested.set(false);
			container.setCancelFlag(cancelRequested);
			running = true;
			container.validate();

			// The flag, not the return of validate, decides whether this run counts as cancelled.
			if (cancelRequested.get()) {
				if (listener != null) {
					listener.onCancelled();
				}

				failed = true;
			} else {
				result.count = container.getDocumentCount();
				if (listener != null) {
					listener.onResult(result);
				}

				failed = false;
			}

		} catch (Exception ex) {

			if (listener != null) {
				// The error the reader recorded is preferred over the exception that was caught.
				if (container != null && container.getError() != null) {
					listener.onError(container.getError());
				} else {
					listener.onError(ex);
				}
			}
			failed = true;
		} finally {
			if (container != null) {
				container.closeSource();
			}

			running = false;
			// The flag is left set after every run, so isPending stays true until the next run
			// clears it.
			cancelRequested.set(true);

			Logger.debug("Json validation terminated with " + !failed + " : " + this);
		}
	}

	/**
	 * Must be called before run; events from a run with no listener are not delivered.
	 */
	public void setListener(ValidationListener listener) {
		this.listener = listener;
	}
}
