package t3.utils.transfer;

/**
 * Forwards import events to the delegate, except start events.
 */
class SourcePassSink extends ForwardingListener {

	final ImportExportService parser;
	
	SourcePassSink(ImportExportService parser, t3.utils.transfer.jobs.task.ImportSinkTask delegate) {
		super(delegate);
		this.parser = parser;
	}

	@Override
	public void onStart(t3.utils.transfer.jobs.task.ImportEvent event) {
	
	}
}
