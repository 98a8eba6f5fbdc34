/*
 * Passes every import event on to the wrapped listener unchanged and keeps the service it was
 * built with.
 */
package t3.utils.transfer;

import t3.utils.jobs.transfer.sink.ImportSinkTask;

class CallbackSink extends ForwardingListener {

	final ImportExportService parser;
	
	CallbackSink(ImportExportService parser, ImportSinkTask delegate) {
		super(delegate);
		this.parser = parser;
	}
}
