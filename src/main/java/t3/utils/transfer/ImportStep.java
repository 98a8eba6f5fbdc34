/*
 * Tracks a restore run. The constructor reads from the restore command whether it uses an archive
 * and whether the data is plain rather than gzip, and sets the progress total to the number of
 * files. Each output line of the tool goes to MongoRestorer.parseOutputLine, with an
 * OperationCallbackAdapter bound to this step as the listener.
 */
package t3.utils.transfer;

import java.util.Map;

import org.pmw.tinylog.Logger;

import db.tools.MongoRestorer;
import db.tools.MongoToolOption;
import db.tools.RestoreCommand;
import db.tools.RestoreProgressSink;
import t3.utils.progress.ProgressTask;

public class ImportStep extends StepCancelHandler {

    private final boolean isArchive;

    final boolean isPlainText;

    public ImportStep(RestoreCommand command, ProgressTask task, Map files) {
        super(command, task, files);
        this.isArchive = command.hasOption(MongoToolOption.ARCHIVE);
        this.isPlainText = !command.hasOption(MongoToolOption.GZIP);
        this.progressTotal.set(files.size());
    }

    /**
     * Built in a field initializer, after the superclass constructor has run, so the adapter
     * receives a constructed step.
     */
    private final RestoreProgressSink lineListener = new OperationCallbackAdapter(this);

    @Override
    protected void handleOutputLine(String line) {
        Logger.debug("Parsing new line: {0}", line);
        try {
            // Parse failures are logged as warnings and not rethrown, so one unreadable line does
            // not end processing of the output.
            MongoRestorer.parseOutputLine(line, lineListener);
        } catch (Exception ex) {
            Logger.warn(ex, "Parsing output {0}", line);
        }
    }
}
