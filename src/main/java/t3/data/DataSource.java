package t3.data;

/**
 * Something whose rows can be exported in a table export tab: it names the connection it
 * belongs to and what kind of source it is (a table, a view, a query result).
 */
public interface DataSource {

    /** The connection the source belongs to. */
    interface Owner {

        /** The open session the rows are read through. */
        Object getSession();
    }

    Owner getOwner();

    /** What kind of source this is, as the export panel tells them apart. */
    Object getKind();
}
