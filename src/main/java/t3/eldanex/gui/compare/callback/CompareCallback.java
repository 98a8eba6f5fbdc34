package t3.eldanex.gui.compare.callback;

/**
 * Marks a document editor that shows one side of a comparison. Views laid out inside such an
 * editor must not grow wider than their half of the compare screen, so the documents table asks
 * for no width of its own there.
 */
public interface CompareCallback {
}
