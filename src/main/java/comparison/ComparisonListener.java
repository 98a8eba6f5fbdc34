package comparison;

import app.evnorio.ComparisonSettings;

/**
 * Told how a comparison of two collections goes. Calls come from the thread that runs the
 * comparison.
 */
public interface ComparisonListener {

    void onStart();

    /** Another step began; the message says which. */
    void onStatus(String message);

    /** soFar of count units of the current step are done. */
    void onProgress(long soFar, long count);

    /** The number of documents each side's filter selects. */
    void onDocumentCounts(long sourceCount, long targetCount);

    /** The comparison ended; success is false when it was cancelled or failed. */
    void onComplete(ComparisonSettings settings, boolean success);
}
