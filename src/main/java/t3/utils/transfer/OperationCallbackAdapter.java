/*
 * Routes restore tool callbacks to the progress tasks of an ImportStep. Events about one
 * collection go to the child task keyed "db.coll", and general messages go to the parent. In
 * plain-text mode progress is shown as numbers; in the other mode the done value is formatted with
 * formatSize and shown as a message.
 */
package t3.utils.transfer;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import db.tools.RestoreProgressSink;
import t3.utils.BinaryTypeNames;
import app.utils.docsview.MessageLevel;
import t3.utils.progress.ProgressTask;

class OperationCallbackAdapter implements RestoreProgressSink {

	final ImportStep runner;

	OperationCallbackAdapter(ImportStep runner) {
		this.runner = runner;
	}

	@Override
	public void onCollectionMessage(String db, String coll, String message, MessageLevel level) {
		// Child tasks are looked up by the "db.coll" key that qualify builds.
		runner.withOperation(StepCancelHandler.qualify(db, coll),
				(Consumer<ProgressTask>) t -> t.report(message, level));
	}

	@Override
	public void onMessage(String message, MessageLevel level) {
		// Goes straight to the parent task, so no child task sees it.
		runner.parentOperation.report(message, level);
	}

	@Override
	public void onProgress(String db, String coll, long done, long total) {

		if (runner.isPlainText) {
			runner.withOperation(StepCancelHandler.qualify(db, coll),
					(Consumer<ProgressTask>) t -> t.setProgress(done, total));
		} else {
			runner.withOperation(StepCancelHandler.qualify(db, coll), (Consumer<ProgressTask>) t -> t.setMessage("Imported " + BinaryTypeNames.formatSize(done)));
		}
	}

	@Override
	public void onError(String message) {
		// The title is always "Error"; how the failure spreads to tasks is left to the runner.
		runner.reportError("Error", message);
	}

	@Override
	public void onFormattedProgress(String database, String collection, String message, String currentDocs,
			String totalDocs) {

		// Blank counts become "0" so that parseLong does not throw; text that is not numeric still
		// throws NumberFormatException.
		currentDocs = StringUtils.isBlank(currentDocs) ? "0" : currentDocs;
		totalDocs = StringUtils.isBlank(totalDocs) ? "0" : totalDocs;

		Long current = Long.parseLong(currentDocs);
		Long total = Long.parseLong(totalDocs);;

		// Grouping follows the default locale; under an English locale, 12345 becomes "12,345".
		String curretStrFmt = String.format("%,d", current);
		// The replacement is plain text, so every occurrence of those digits in the message
		// changes, including one inside a longer number.
		String totalStrFmt = String.format("%,d", total);

		// show the counts in the message with thousands separators
		String freportMsg = message.replace(String.valueOf(current), curretStrFmt).replace(String.valueOf(total),
				totalStrFmt);

		// Each formatted-progress line counts as one finished collection toward the step's done
		// counter.
		runner.progressDone.incrementAndGet();
		runner.withOperation(StepCancelHandler.qualify(database, collection), (Consumer<ProgressTask>) t -> {
			t.report(freportMsg, MessageLevel.NORMAL);
			t.complete();
			// The exit code is read from the step's process at the moment this callback runs.
			t.setExitCode(runner.getProcess().getExitCode());
		});
	}

	@Override
	public void onGlobalMessage(String message, MessageLevel level) {
		runner.report(message, level);
	}
}
