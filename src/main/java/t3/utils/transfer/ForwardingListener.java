package t3.utils.transfer;

import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;

/**
 * Base for import listeners that pass every call to a delegate. Subclasses override only the
 * events they change.
 */
abstract class ForwardingListener implements ImportSinkTask {

	private final ImportSinkTask delegate;

	public ForwardingListener(ImportSinkTask delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onCompleted(DocumentValue documentValue) {
		delegate.onCompleted(documentValue);
	}

	@Override
	public void onAborted(DocumentValue documentValue) {
		delegate.onAborted(documentValue);
	}

	@Override
	public void onFailed(DocumentValue documentValue, Throwable error) {
		delegate.onFailed(documentValue, error);
	}

	@Override
	public void onMessage(String message) {
		delegate.onMessage(message);
	}

	@Override
	public void onProgress(long current, long total) {
		delegate.onProgress(current, total);
	}

}
