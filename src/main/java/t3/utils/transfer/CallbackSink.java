package t3.utils.transfer;

/**
 * Forwards import events to the delegate and holds the service it was built with.
 */
class CallbackSink extends ForwardingListener {

	final ImportExportService parser;
	
	CallbackSink(ImportExportService parser, t3.utils.transfer.jobs.task.ImportSinkTask delegate) {
		super(delegate);
		this.parser = parser;
	}

	@Override
	public void onStart(t3.utils.transfer.jobs.task.ImportEvent event) {
		// start events are not forwarded to the delegate
	}
}
