package t3.utils.export.source;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.utils.pylo.documents.DocumentSource;

/**
 * A source of documents read earlier from a connection (a cursor, an array value): it knows the
 * server, database and collection they came from, and can read them again through a connection.
 */
public interface ConnectionAware {

    String getServerName();

    String getDatabase();

    String getCollection();

    /** The connection's name, for the source's label. */
    String getConnectionLabel();

    /** The connection's name and server, for the source's tooltip. */
    String getConnectionTooltip();

    String getSummary();

    /** The documents of this source as read through the given connection and fetch options. */
    DocumentSource createDataSet(Connection2 connection, FetchOptions fetchOptions);

    /** "unspecified" once the connection is gone. */
    default String formatConnectionLabel(Connection3 connection) {
        return connection == null ? "unspecified" : connection.getName();
    }

    default String formatConnectionTooltip(Connection3 connection) {
        return connection == null ? "The connection no longer exists" : connection.describe(true);
    }
}
