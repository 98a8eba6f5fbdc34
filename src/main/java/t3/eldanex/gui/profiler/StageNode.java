package t3.eldanex.gui.profiler;

import org.pmw.tinylog.Logger;

import app.utils.docsview.TaskHandle;
import app.utils.docsview.UiCallbacks;
import t3.utils.CurrentOpsQuery;
import t3.utils.reader.TaskSink;

/**
 * Hands the outcome of a page read of the profiler to its results view on the UI thread. An
 * outcome of a request the view has since replaced is dropped.
 */
class StageNode implements TaskSink {

	final ProfilingService service;
	final UiCallbacks callbacks;
	final TaskHandle handle;

	StageNode(ProfilingService service, UiCallbacks callbacks, TaskHandle handle) {
		this.service = service;
		this.callbacks = callbacks;
		this.handle = handle;
	}

	@Override
	public void onSuccess(CurrentOpsQuery progress) {
		callbacks.asyncExecOnUiThread(() -> {
			if (callbacks.isDisposed() || !callbacks.isCurrentRequest(handle))
				return;
			progress.setTaskHandle(handle);
			callbacks.showResult(progress, true);
			callbacks.refreshView();
		});
	}

	@Override
	public void onInterrupted(CurrentOpsQuery progress) {
		Logger.debug("profiler query interrupted");
		callbacks.asyncExecOnUiThread(() -> {
			if (!callbacks.isDisposed() && callbacks.isCurrentRequest(handle))
				callbacks.onQueryAborted(progress);
		});
	}

	@Override
	public void onError(CurrentOpsQuery progress, Throwable exception) {
		callbacks.asyncExecOnUiThread(() -> {
			if (!callbacks.isDisposed() && callbacks.isCurrentRequest(handle))
				callbacks.onQueryFailed(progress, exception);
		});
	}
}
