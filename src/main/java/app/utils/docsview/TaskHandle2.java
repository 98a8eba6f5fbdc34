package app.utils.docsview;

/**
 * A running background operation the UI can watch and stop. getTimeout and getDeadline carry the
 * operation's two progress counters (for a reader: cursor position and documents read).
 */
public interface TaskHandle2 {
    boolean isAborted();

    boolean isPending();

    void abort();

    long getTimeout();

    long getDeadline();
}
