package app.utils.docsview;

/**
 * A long operation run on the copy executor (see DocsViewControllerMongo.runTask). Subclasses do
 * the work in execute and look at isAborted between steps to stop early.
 */
public abstract class BackgroundTask implements AsyncTask {

    private volatile boolean aborted;
    private volatile boolean finished;

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            if (!aborted)
                execute();
        } finally {
            finished = true;
        }
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    @Override
    public boolean isPending() {
        return !finished;
    }

    @Override
    public void abort() {
        aborted = true;
    }
}
