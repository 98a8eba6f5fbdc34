package app.utils.docsview;

/**
 * How the table view sizes its columns: OFF keeps the widths the user set (or the defaults), AUTO
 * fits every column to its content, COMPACT fits them too but never wider than the size limit.
 */
public enum ColumnSizeMode {
    OFF(0),
    AUTO(0),
    COMPACT(200);

    private final int sizeLimit;

    ColumnSizeMode(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public boolean isOff() {
        return this == OFF;
    }

    public boolean isCompact() {
        return this == COMPACT;
    }

    /** The widest a column may get in COMPACT mode, in pixels. */
    public int getSizeLimit() {
        return sizeLimit;
    }
}
