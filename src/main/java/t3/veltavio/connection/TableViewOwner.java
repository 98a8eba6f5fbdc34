package t3.veltavio.connection;

import t3.veltavio.dialect.ComparisonSorter;

/**
 * Hands out a session that is already open and owned by someone else: acquire gives it, release
 * leaves it open for its owner to close.
 */
public class TableViewOwner implements PropertyStore {

    private final ComparisonSorter session;

    public TableViewOwner(ComparisonSorter session) {
        this.session = session;
    }

    @Override
    public ComparisonSorter acquire() {
        return session;
    }

    @Override
    public void release() {
        // The owner closes the session.
    }

    @Override
    public SqlConnection getConnectionInfo() {
        return session.getSettings();
    }
}
