package t3.eldanex.gui.profiler;

/**
 * Where the results view of the profiler reports a failed read, so its owner can show it in the
 * info box above the results instead of a dialog per failure.
 */
interface ResultsErrorHandler {

	void showResultsError(String message, Throwable error);
}
