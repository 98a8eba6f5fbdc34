package t3.utils.progress.queue;

import org.eclipse.swt.events.FocusListener;

import t3.utils.progress.ProgressTask;

/**
 * The list of operations as the main window hands it to the jobs that start operations (the
 * collection copier) and to the operations tab: started tasks are queued on it, finished ones
 * cleared from it. The operations viewer is this list.
 */
public interface JobQueue {

    /** Shows a started task on the list (once). */
    void enqueue(ProgressTask task);

    boolean containsTask(ProgressTask task);

    boolean isEmpty();

    /** Takes one finished operation (and its steps) off the list. */
    void remove(ProgressTask task);

    /** Takes the finished operations off the list. */
    void clear();

    void removeFocusListener(FocusListener listener);
}
