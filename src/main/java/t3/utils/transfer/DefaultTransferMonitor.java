package t3.utils.transfer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocator;
import t3.utils.executor.ExecutorHolder;

/**
 * The options of a job started from the main window: the tools where the settings place
 * mongorestore, the system temporary folder, and the shared export executor.
 */
public class DefaultTransferMonitor implements TransferMonitor {

    @Override
    public Path getBinaryDir() {
        ToolLocation location = ToolLocator.locateTool("mongorestore");
        String path = location == null ? null : location.getExecutablePath();
        // A tool found on the PATH has no path of its own; null tells the runner to use the PATH.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return Paths.get(path).getParent();
    }

    @Override
    public Path getOutputDir() {
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }

    @Override
    public Executor getExecutor() {
        return ExecutorHolder.exportExecutor;
    }
}
