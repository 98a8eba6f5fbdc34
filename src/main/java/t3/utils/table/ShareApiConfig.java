package t3.utils.table;

/**
 * The window of columns a paged table shows: pageSize columns from start, out of count. The
 * columns before and after the window are shown as one "more" column on each side.
 * "Hiding" an index means moving the window so that the index is shown; isHidden tells whether it
 * lies outside the window.
 */
final class ShareApiConfig {

    private final int pageSize;
    private final int total;
    private int start;

    ShareApiConfig() {
        this(1, 0);
    }

    ShareApiConfig(int pageSize, int total) {
        this.pageSize = Math.max(1, pageSize);
        this.total = Math.max(0, total);
    }

    ShareApiConfig(ShareApiConfig other) {
        this(other.pageSize, other.total);
        this.start = other.start;
    }

    /** Keeps the other window's start, as far as it fits this column count. */
    void copyFrom(ShareApiConfig other) {
        if (other != null)
            start = clamp(other.start);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, Math.max(0, total - 1)));
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return Math.min(total, start + pageSize);
    }

    /** The number of columns in the window. */
    int getCount() {
        return getEnd() - start;
    }

    boolean hasLeftMore() {
        return start > 0;
    }

    boolean hasRightMore() {
        return getEnd() < total;
    }

    int getLeftMoreCount() {
        return start;
    }

    int getRightMoreCount() {
        return total - getEnd();
    }

    void scrollLeft() {
        start = clamp(start - pageSize);
    }

    void scrollRight() {
        if (hasRightMore())
            start = clamp(start + pageSize);
    }

    boolean isHidden(int index) {
        return index < start || index >= getEnd();
    }

    /** Moves the window to the page that holds the index. */
    void hide(int index) {
        start = clamp(index / pageSize * pageSize);
    }
}
