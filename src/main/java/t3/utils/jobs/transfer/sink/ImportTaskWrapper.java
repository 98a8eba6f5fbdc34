package t3.utils.jobs.transfer.sink;

import java.util.concurrent.CountDownLatch;

import app.utils.docsview.AsyncTask;
import app.utils.docsview.TaskHandle;
import t3.utils.transfer.jobs.task.ImportTask;

/**
 * A collection copy that is submitted at once but starts only when fired: copies that must not
 * run beside a copy through a temporary collection wait until that copy's failure policy fires
 * them (see FailurePolicyTask). The handle is the one the copy's progress entries follow.
 */
public class ImportTaskWrapper implements AsyncTask {

    private final ImportTask importTask;
    private final TaskHandle result;
    private final CountDownLatch fired = new CountDownLatch(1);
    private volatile boolean aborted;
    private volatile boolean finished;

    public ImportTaskWrapper(ImportTask importTask, TaskHandle result) {
        this.importTask = importTask;
        this.result = result;
    }

    /** Lets the copy start; firing more than once changes nothing. */
    public void fire() {
        fired.countDown();
    }

    /** The handle of the copy. */
    public TaskHandle getResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            fired.await();
            if (!aborted) {
                importTask.run();
            }
        } catch (InterruptedException e) {
            aborted = true;
            Thread.currentThread().interrupt();
        } finally {
            finished = true;
        }
    }

    @Override
    public boolean isAborted() {
        return aborted || importTask.isAborted();
    }

    @Override
    public boolean isPending() {
        return !finished;
    }

    /** A copy aborted while it waits never starts. */
    @Override
    public void abort() {
        aborted = true;
        importTask.abort();
        fired.countDown();
    }

    @Override
    public long getTimeout() {
        return importTask.getTimeout();
    }

    @Override
    public long getDeadline() {
        return importTask.getDeadline();
    }
}
