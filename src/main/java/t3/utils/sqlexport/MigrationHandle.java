/*
 * Bundles a SQL record session with two raw suppliers, one named for a writer and one for a
 * closer, and returns each exactly as given; the holder does no work of its own and its fields
 * never change after construction.
 */
package t3.utils.sqlexport;

import java.util.function.Supplier;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

public class MigrationHandle {

    private final SqlRecordSession session;

    private final Supplier writerSupplier;

    private final Supplier closerSupplier;

    public MigrationHandle(SqlRecordSession session, Supplier writerSupplier, Supplier closerSupplier) {
        this.session = session;
        this.writerSupplier = writerSupplier;
        this.closerSupplier = closerSupplier;
    }

    public SqlRecordSession getSession() {
        return session;
    }

    public Supplier getWriterSupplier() {
        return writerSupplier;
    }

    public Supplier getCloserSupplier() {
        return closerSupplier;
    }
}
