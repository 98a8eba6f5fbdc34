package analysis;

import java.util.concurrent.FutureTask;

import analysis.query.AnalysisWorker;
import app.analysis.ui.AnalysisTab;

/**
 * Polls a running worker every 500 ms and pushes its counters to the tab until the worker or its
 * FutureTask ends or this thread is interrupted.
 */
class AnalysisProgressMonitor implements Runnable {

    private final AnalysisWorker analysis;
    private final FutureTask task;
    private final AnalysisTab resultSink;
    final AnalysisManager manager;



    /**
     * Create new progress monitor
     * @param manager    the manager reporting the progress
     * @param resultSink the result sink
     * @param analysis   the analysis to monitor
     * @param task       the task to monitor
     */
    AnalysisProgressMonitor(final AnalysisManager manager,
            final AnalysisTab resultSink,
            final AnalysisWorker analysis,
            final FutureTask task) {

        super();

        this.manager = manager;
        this.analysis = analysis;
        this.task = task;
        this.resultSink = resultSink;

    }


    @Override
    public void run() {

        // wait 250ms before reporting progress
        try {
            // The initial delay keeps short analyses from producing any progress update at all.
            Thread.sleep(250);

            while (!Thread.currentThread().isInterrupted() &&
                    !this.analysis.isFinished() &&
                    !this.task.isCancelled() &&
                    !this.task.isDone()) {

                // reportProgress only queues the UI update, so this loop never blocks on the
                // display thread.
                this.manager.reportProgress(this.analysis, this.resultSink);

                Thread.sleep(500);
            }

        } catch (InterruptedException ex) {

            // restore the interrupt flag of the current thread
            Thread.currentThread().interrupt();

        }
    }

}
