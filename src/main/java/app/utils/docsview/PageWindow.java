/*
 * Tracks how many of the source's entries are shown; getOrdinal gives the total. The window starts
 * at the batch size, or at the full total when the batch size is -1, and falls back to 100 if that
 * is not positive.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;

import app.utils.document.DocumentField2;
import t3.utils.properties.AppSettings;

public class PageWindow {

    private int windowSize;

    private final DocumentField2 source;

    private DocumentField2 nextBatch;

    public PageWindow(DocumentField2 source) {
        Preconditions.checkNotNull(source);
        this.source = source;
        int batchSize = AppSettings.getInstance().getBatchSize();
        // -1 means the whole source is shown at once
        if (batchSize == -1) {
            this.windowSize = source.getOrdinal();
        } else {
            this.windowSize = batchSize;
        }
        if (windowSize <= 0) {
            windowSize = 100;
        }
    }

    public void expandWindow() {
        // Grows by the batch size but always by at least one, so a batch size of -1 or 0 still
        // advances the window.
        this.windowSize = Math.max(this.windowSize + 1, this.windowSize + AppSettings.getInstance().getBatchSize());
    }

    public int getRemaining() {
        return Math.max(0, this.source.getOrdinal() - this.getVisibleCount());
    }

    public DocumentField2 getSource() {
        return this.source;
    }

    public int getVisibleCount() {
        // A window within 30% of the total shows everything. E.g. window 100 with a total of 120:
        // 130 > 120, so all 120 are shown; with a total of 200, only 100 are.
        if ((this.windowSize * 1.3) > this.source.getOrdinal()) {
            return this.source.getOrdinal();
        } else {
            return this.windowSize;
        }
    }

    public DocumentField2 getNextBatch() {
        return this.nextBatch;
    }

    public void setNextBatch(DocumentField2 nextBatch) {
        this.nextBatch = nextBatch;
    }
}
