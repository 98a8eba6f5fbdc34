/*
 * Combines Runnable with TaskHandle2, so one object can be run and also asked whether it is
 * aborted or pending, or be aborted. Timeout and deadline default to zero, and wrap adapts a plain
 * Runnable through RunnableAdapter.
 */
package app.utils.docsview;

public interface AsyncTask extends Runnable, TaskHandle2 {

    @Override
    void run();

    @Override
    boolean isAborted();

    @Override
    boolean isPending();

    @Override
    void abort();

    @Override
    default long getTimeout() {return 0;}

    @Override
    default long getDeadline() {return 0;}

    /**
     * @return the given runnable wrapped as AsyncTask
     */
    static AsyncTask wrap(final Runnable runnable) {
        return new RunnableAdapter(runnable);
    }
}
