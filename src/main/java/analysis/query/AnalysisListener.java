package analysis.query;

import t3.analysis.model.AnalysisResult;

/**
 * An analysis result is returned using a callback. There are two different kind of errors.
 * <ol>
 *     <li>Error: a real error, that forces to cancel the analysis immediately
 *         (error to connect, threading error, etc..)
 *     <li>Abort: an abort, which stops the inner loop but does not
 *         result in any real exception (user break).
 * </ol>
 */
public interface AnalysisListener {

    /**
     * Called when the analysis is finished without any error or abort
     *
     *
     * @param analysis  the resulted analysis
     */
    void onFinished(AnalysisResult analysis);

    /**
     * Called when the analysis was aborted
     *
     * @param analysis the resulted analysis
     * @param message  the message to show on the result tab
     */
    void onAborted(AnalysisResult analysis, String message);

    /**
     * Called when the analysis was finished with an error
     *
     * @param analysis  the resulted analysis
     * @param message   the message to show on the result tab
     * @param throwable the cause of the error
     */
    void onError(AnalysisResult analysis, String message, Throwable throwable);

}
