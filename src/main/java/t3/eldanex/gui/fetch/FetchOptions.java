package t3.eldanex.gui.fetch;

/**
 * How many documents of a collection to read, and which ones (see FetchMode). The count is
 * ignored when all documents are read.
 */
public class FetchOptions {

    private FetchMode mode = FetchMode.FULL;
    private int count;

    public FetchMode getMode() {
        return mode;
    }

    public void setMode(FetchMode mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setLimit(int count) {
        this.count = count;
    }
}
