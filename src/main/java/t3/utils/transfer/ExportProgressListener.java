/*
 * Reports the outcome of a JSON validation to a task context under the label "Validate JSON". A
 * result becomes a success carrying the document count; a cancel or an error becomes a failure.
 */
package t3.utils.transfer;

import app.utils.docsview.TaskContext;
import app.utils.docsview.TaskHandle;

class ExportProgressListener implements ValidationListener {

	final TaskContext reporter;
	final TaskHandle target;
	final ImportExportService parser;

	ExportProgressListener(ImportExportService parser, TaskContext reporter, TaskHandle target) {
		this.parser = parser;
		this.reporter = reporter;
		this.target = target;
	}

	@Override
	public void onResult(ValidatedCountProvider result) {

		// Events that arrive once the target task is no longer active are dropped rather than
		// reported.
		if (!reporter.isActive(target)) {
			return;
		}

		// For a count of 42, the message reads "42 documents validated".
		reporter.succeed("Validate JSON", result.getCount() + " documents validated");
	}

	@Override
	public void onCancelled() {
		if (!reporter.isActive(target)) {
			return;
		}

		reporter.fail("Validate JSON", new Exception("Validation cancelled"));
	}

	@Override
	public void onError(Throwable error) {
		if (!reporter.isActive(target)) {
			return;
		}

		reporter.fail("Validate JSON", error);
	}

}
