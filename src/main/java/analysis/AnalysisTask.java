package analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import analysis.query.AnalysisWorker;

/**
 * FutureTask wrapper that turns a cancel into a cooperative stop request on the worker in addition
 * to the normal FutureTask cancel.
 */
class AnalysisTask extends FutureTask {

    final AnalysisWorker analysis;
    final AnalysisManager manager;


    /**
     * Create new task
     * @param manager  the parent manager
     * @param runnable a runnable delegate
     * @param result   the result to return
     * @param analysis the analysis worker
     */
    AnalysisTask(final AnalysisManager manager, Runnable runnable, Object result, final AnalysisWorker analysis) {

        super(runnable, result);

        this.manager = manager;
        this.analysis = analysis;

    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {

        Logger.debug("Cancelling schema analysis");

        // request state-safe cancel
        this.analysis.requestCancel();
        return super.cancel(mayInterruptIfRunning);

    }

}
