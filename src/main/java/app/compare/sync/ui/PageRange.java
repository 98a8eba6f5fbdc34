package app.compare.sync.ui;

/**
 * Describes a range of offsets on a given page.
 */
public class PageRange {
    private final BsonType page;
    /**
     * Offsets are stored as given; nothing checks that start is at most end, or that either offset
     * lies inside the page.
     */
    private final int startOffset;
    private final int endOffset;

    /**
     * Construct a new instance.
     *
     * @param page        The root object of the page.
     * @param startOffset The offset where the range starts.
     * @param endOffset   The offset where the range ends.
     */
    public PageRange(BsonType page, int startOffset, int endOffset) {
        this.page = page;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /**
     * Gets the root object of the page.
     *
     * @return Value of the root object.
     */
    public BsonType getPage() {
        return page;
    }

    /**
     * Gets the starting offset.
     *
     * @return Starting offset
     */
    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Gets the ending offset
     *
     * @return Ending offset
     */
    public int getEndOffset() {
        return endOffset;
    }
}
