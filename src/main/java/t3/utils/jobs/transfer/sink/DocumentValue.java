package t3.utils.jobs.transfer.sink;

/**
 * The outcome of a transfer as its listeners report it: how many documents went through, how
 * many were skipped or replaced on an _id clash, and an optional detail line.
 */
public class DocumentValue {

    private final int totalCount;
    private final int skippedCount;
    private final int replacedCount;
    private final String detail;

    public DocumentValue(int totalCount, int skippedCount, int replacedCount, String detail) {
        this.totalCount = totalCount;
        this.skippedCount = skippedCount;
        this.replacedCount = replacedCount;
        this.detail = detail;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public int getReplacedCount() {
        return replacedCount;
    }

    /** Extra text for the report, or null. */
    public String getDetail() {
        return detail;
    }
}
