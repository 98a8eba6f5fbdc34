/*
 * Runs the tool built from the restore command and turns each printed line into progress. Lines
 * are parsed by MongoDump, which calls back into a ProcessOutputHandler bound to this task.
 */
package t3.utils.transfer;

import java.util.Map;

import org.pmw.tinylog.Logger;

import db.tools.MongoDump;
import db.tools.RestoreCommand;
import db.tools.StageNode;
import t3.utils.progress.ProgressTask;

public class CollectionTask extends StepCancelHandler {

	public CollectionTask(RestoreCommand builder, Map operations, ProgressTask parentOperation) {
		super(builder, parentOperation, operations);
		// Total starts as the number of child operations; ProcessOutputHandler later overwrites it
		// with per-collection counts.
		this.progressTotal.set(this.childOperations.size());
	}

	private final StageNode outputParserListener = new ProcessOutputHandler(this);

	@Override
	protected void handleOutputLine(String line) {
		try {
			MongoDump.parseOutputLine(line, outputParserListener);
		} catch (Exception ex) {
			Logger.warn(ex, "Parsing output {0}", line);
		}
	}
}
