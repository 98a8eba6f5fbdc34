package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;

/**
 * Runs several steps of one operation in order on one thread (for example the two passes of a
 * copy), each step with its own handle. Aborting stops the step that runs and skips the rest.
 */
public class CompositeTask implements AsyncTask {

    private final List<Pair> steps;
    private volatile boolean aborted;
    private volatile boolean finished;
    private volatile Runnable current;

    /** Each pair holds the step's TaskHandle and the step (a Runnable). */
    public CompositeTask(ArrayList<Pair> steps) {
        this.steps = steps;
    }

    @Override
    public void run() {
        try {
            for (Pair step : steps) {
                if (aborted || Thread.currentThread().isInterrupted())
                    break;
                current = (Runnable) step.getSecond();
                current.run();
            }
        } finally {
            current = null;
            finished = true;
        }
    }

    /** Shows every step in the progress view, each under its own handle. */
    public void bind(TaskContext context, Future future) {
        for (Pair step : steps) {
            Object task = step.getSecond();
            TaskMonitor.attach(context, task instanceof TaskHandle2 ? (TaskHandle2) task : this, future,
                    (TaskHandle) step.getFirst());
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
        Runnable step = current;
        if (step instanceof TaskHandle2)
            ((TaskHandle2) step).abort();
    }
}
