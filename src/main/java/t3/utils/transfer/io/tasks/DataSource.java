package t3.utils.transfer.io.tasks;

import static t3.utils.progress.ProgressOption.INDETERMINATE_PROGRESS;
import static t3.utils.progress.ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import app.utils.connman.Connection3;
import db.tools.MongoDump;
import db.tools.RestoreCommand;
import t3.utils.LazyTaskMap;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.transfer.CollectionTask;
import t3.utils.transfer.ImportExportService;
import t3.utils.transfer.StepCancelHandler;

/**
 * One mongodump run of a BSON export: the tool, the connection it dumps and its options. Running
 * it starts the tool under the export's task; its output is read line by line into one progress
 * row per collection dumped (see {@link CollectionTask}).
 */
public class DataSource {

    private final MongoDump mongoDump;
    private final Connection3 connection;
    private final FormatOptions options;

    public DataSource(MongoDump mongoDump, Connection3 connection, FormatOptions options) {
        this.mongoDump = mongoDump;
        this.connection = connection;
        this.options = options;
    }

    /**
     * Starts the dump on the service's executor; a failure to put the command together is handed
     * to onException instead.
     */
    public void run(ImportExportService service, Executor executor, ProgressJobFactory taskManager, ProgressTask root,
            Consumer<Exception> onException, boolean forceExecution) {
        try {
            RestoreCommand command = mongoDump.createRunner(connection);
            command.addOptions(options.getOptions());
            Map<String, ProgressTask> collections = new LazyTaskMap<>(name -> taskManager.newTask()
                    .withParent(root)
                    .title(StepCancelHandler.toDisplayName(name))
                    .withFlags(INDETERMINATE_PROGRESS, NO_DONE_MESSAGE_IN_DESCRIPTION)
                    .withDescription("")
                    .build());
            service.startTask(new CollectionTask(command, collections, root), root);
        } catch (Exception e) {
            onException.accept(e);
        }
    }
}
