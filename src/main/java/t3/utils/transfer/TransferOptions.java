package t3.utils.transfer;

import java.nio.file.Path;
import java.util.concurrent.Executor;

/**
 * What an import or export run needs from its caller besides the job itself: where the MongoDB
 * tools (mongodump, mongorestore) live, where temporary output goes, and the executor that opens
 * the connections and runs the steps.
 */
public interface TransferOptions {

    /** The folder holding the MongoDB tools; null lets the tool be found on the PATH. */
    Path getBinaryDir();

    /** The folder for temporary files written during the run. */
    Path getOutputDir();

    Executor getExecutor();
}
