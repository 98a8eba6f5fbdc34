package t3.utils.shell;

/**
 * A find or aggregate command the shell handed back to the application instead of running it
 * (Query Assist redirect), with the namespace it targets. The output panel shows its text and
 * details; the result parser turns it into a redirect result.
 */
public abstract class CommandBody {

    private final String database;
    private final String collection;

    protected CommandBody(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabaseName() {
        return database;
    }

    public String getCollectionName() {
        return collection;
    }

    /** The namespace the command ran on, the title of its results. */
    public String getText() {
        return database + "." + collection;
    }

    /** Every part and option of the command, as the subclasses list them in toString. */
    public String getDetails() {
        return toString();
    }
}
