package app.utils.docsview;

/**
 * Runs a plain Runnable as an AsyncTask. Abort only marks the task; a Runnable cannot be stopped
 * midway.
 */
public class RunnableAdapter implements AsyncTask {

    private final Runnable runnable;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean aborted;

    public RunnableAdapter(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        started = true;
        try {
            if (!aborted)
                runnable.run();
        } finally {
            finished = true;
        }
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    /** Pending until the runnable has returned. */
    @Override
    public boolean isPending() {
        return !finished;
    }

    @Override
    public void abort() {
        aborted = true;
    }

    boolean isStarted() {
        return started;
    }
}
