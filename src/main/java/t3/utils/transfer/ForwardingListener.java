package t3.utils.transfer;

import t3.utils.transfer.jobs.task.ImportEvent;
import t3.utils.transfer.jobs.task.ImportSinkTask;

/**
 * Base for import listeners that pass every call to a delegate. Subclasses override only the
 * events they change, such as onStart.
 */
abstract class ForwardingListener implements ImportSinkTask {

	private final t3.utils.transfer.jobs.task.ImportSinkTask delegate;

	public ForwardingListener(t3.utils.transfer.jobs.task.ImportSinkTask delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onStart(ImportEvent evt) {
		delegate.onStart(evt);
	}

	@Override
	public void onFinish(ImportEvent evt) {
		delegate.onFinish(evt);
	}

	@Override
	public void onMessage(ImportEvent evt, String msg) {
		delegate.onMessage(evt, msg);
	}

	@Override
	public void onException(ImportEvent evt, Throwable t) {
		delegate.onException(evt, t);
	}

	@Override
	public void setStatus(String status) {
		delegate.setStatus(status);
	}

	@Override
	public void onProgress(long current, long total) {
		delegate.onProgress(current, total);
	}

}
