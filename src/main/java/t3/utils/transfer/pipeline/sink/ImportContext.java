package t3.utils.transfer.pipeline.sink;

/**
 * The counts of one transfer run, shared by the task and its sinks: the task counts what it
 * read, the sinks count what they had to skip or replace, so the result message can tell them
 * apart.
 */
public class ImportContext {

    private long read;
    private long skipped;
    private long replaced;

    public void addRead() {
        read++;
    }

    public void addSkipped() {
        skipped++;
    }

    public void addReplaced() {
        replaced++;
    }

    public long getRead() {
        return read;
    }

    public long getSkipped() {
        return skipped;
    }

    public long getReplaced() {
        return replaced;
    }
}
