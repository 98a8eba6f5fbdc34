package t3.utils.transfer;

import t3.utils.jobs.transfer.sink.ImportSinkTask;

/**
 * The listener of the first pass of a copy through a temporary collection: forwards the pass's
 * outcome to the labelled progress listener it wraps, and holds the service it was built with.
 */
class SourcePassSink extends ForwardingListener {

	final ImportExportService parser;
	
	SourcePassSink(ImportExportService parser, ImportSinkTask delegate) {
		super(delegate);
		this.parser = parser;
	}
}
