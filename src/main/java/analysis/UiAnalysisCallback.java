package analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import analysis.query.AnalysisListener;
import t3.analysis.model.AnalysisResult;
import app.analysis.ui.AnalysisTab;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Receives the end events of one AnalysisWorker and forwards them to the SWT display thread, since
 * the worker calls back on its own background thread.
 */
class UiAnalysisCallback implements AnalysisListener {

    final AnalysisTab resultSink;
    final Display display;
    final Shell shell;
    final AnalysisManager manager;



    /**
     * Create new callback
     *
     * @param manager the manager holding the running analysis
     * @param tab     the result sink
     * @param display the root display
     * @param shell   the parent shell
     */
    UiAnalysisCallback(final AnalysisManager manager,
            final AnalysisTab tab,
            final Display display,
            final Shell shell) {

        super();

        this.manager = manager;

        this.resultSink = tab;
        this.display = display;
        this.shell = shell;

    }


    /**
     * The task entry is removed before the disposal check, so the manager drops its reference even
     * when the UI is already gone.
     */
    @Override
    public void onFinished(final AnalysisResult analysis) {

        // clear reference to the running analysis
        this.manager.removeTask(this.resultSink);

        // check if the display has been disposed
        if (display.isDisposed()) {
            // asyncExec on a disposed display would throw, so the result is silently dropped
            // instead.
            return;
        }


        // update the analysis result which is relevant to the GUI
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Widgets may only be touched on the display thread, which is why the update is
                // queued rather than run here.
                UiAnalysisCallback.this.resultSink.showResult(analysis);
            }
        });

    }


    @Override
    public void onAborted(final AnalysisResult analysis, final String message) {

        // clear reference to the running analysis
        this.manager.removeTask(this.resultSink);

        // check if the display has been disposed
        if (display.isDisposed()) {
            return;
        }

        // An aborted run still carries the partial result collected so far, so the tab shows it
        // the same way as a finished one.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                UiAnalysisCallback.this.resultSink.showResult(analysis);
            }
        });

    }


    @Override
    public void onError(final AnalysisResult analysis, final String message, final Throwable throwable) {

        // clear reference to the running analysis
        this.manager.removeTask(this.resultSink);

        // check if the display has been disposed
        if (display.isDisposed()) {
            return;
        }

        // Unlike the other events, this one shows a dialog, so the shell is checked again on the
        // display thread because it can be disposed between queueing and running.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // check if the shell has been disposed
                if (shell.isDisposed()) {
                    return;
                }

                // The dialog is shown before the null check, so the user sees the error even when
                // no result object exists.
                MessageDialogs.showError(shell, "Analysis failed", message, throwable);

                if (analysis == null) {
                    Logger.error("Analysis failed: result is null");
                    return;
                }

                // update the analysis tab
                analysis.setFailed(true);
                UiAnalysisCallback.this.resultSink.showResult(analysis);
            }
        });

    }

}
