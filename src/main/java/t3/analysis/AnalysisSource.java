package t3.analysis;

import java.io.Serializable;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.tree.DatabaseNode;

/**
 * What a schema analysis reads: a collection or view of a database, optionally filtered by a
 * query, sorted and projected, and the connection it is read through.
 * <p>
 * The connection itself is not saved with a result; only its id and name are, so a reopened
 * result can look the connection up again and attach it.
 */
public class AnalysisSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Connection2 connection;
	private UUID connectionId;
	private String connectionName;
	private String database;
	private String collection;
	private boolean view;
	private String query;
	private String projection;
	private String sortText;
	private Document queryOptions;

	/** A source with no connection, database or collection yet; the tab asks the user for one. */
	public AnalysisSource() {
	}

	/** A source restored from saved tab state; its connection is attached later. */
	public AnalysisSource(String database, String collection, Boolean view) {
		this.database = database;
		this.collection = collection;
		this.view = Boolean.TRUE.equals(view);
	}

	public static AnalysisSource forCollection(Connection2 connection, boolean projection, String database,
			String collection) {
		return create(connection, projection, database, collection, false);
	}

	public static AnalysisSource forCollection(Connection2 connection, boolean projection, DatabaseNode database,
			String collection) {
		return create(connection, projection, database.getName(), collection, false);
	}

	public static AnalysisSource forView(Connection2 connection, boolean projection, String database,
			String view) {
		return create(connection, projection, database, view, true);
	}

	public static AnalysisSource forView(Connection2 connection, boolean projection, DatabaseNode database,
			String view) {
		return create(connection, projection, database.getName(), view, true);
	}

	private static AnalysisSource create(Connection2 connection, boolean projection, String database,
			String collection, boolean view) {
		final AnalysisSource source = new AnalysisSource(database, collection, view);
		source.attach(null, connection, projection);
		return source;
	}

	/**
	 * Attaches the connection the source is read through. With {@code keepProjection} false, a
	 * projection set before is dropped, as it was made for another connection's data.
	 *
	 * @param manager the connection manager the connection is registered with, or null
	 */
	public void attach(ConnectionManager manager, Connection2 connection, boolean keepProjection) {
		this.connection = connection;
		if (connection != null) {
			this.connectionId = connection.getId();
			this.connectionName = connection.getName();
			// A connection known to the manager is looked up there, so the source follows the
			// saved entry rather than a copy.
			if (manager != null && manager.contains(connection.getId())) {
				this.connection = manager.getConnection(connection.getId());
			}
		}
		if (!keepProjection) {
			this.projection = null;
		}
	}

	/** The connection a saved result was read through, by id and name; attached again later. */
	public void restoreConnection(UUID connectionId, String connectionName) {
		this.connectionId = connectionId;
		this.connectionName = connectionName;
	}

	/**
	 * Drops the live connection (the id stays), so a closed or edited connection is not kept
	 * alive by an open tab; it is looked up again by id when needed.
	 */
	public void detach(ConnectionManager manager) {
		this.connection = null;
	}

	/**
	 * The connection, typed as the caller needs it: all connection names are one object (see
	 * {@code app.utils.connman.Connection}).
	 */
	@SuppressWarnings("unchecked")
	public <T extends Connection2> Optional<T> getConnection() {
		return Optional.ofNullable((T) connection);
	}

	public Optional<UUID> getConnectionId() {
		return Optional.ofNullable(connectionId);
	}

	public String getConnectionName() {
		return connectionName;
	}

	/** The colour of the connection, which the tab shows; null without a connection. */
	public Color getColor() {
		return connection == null ? null : connection.getColor();
	}

	public String getDatabase() {
		return database;
	}

	public String getDatabaseName() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public String getCollectionName() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public boolean isView() {
		return view;
	}

	public Optional<String> getQuery() {
		return Optional.ofNullable(query);
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/** Same as {@link #setQuery(String)}: the query text a query tab hands over. */
	public void setQueryText(String query) {
		this.query = query;
	}

	public Optional<String> getProjection() {
		return Optional.ofNullable(projection);
	}

	public void setProjection(String projection) {
		this.projection = projection;
	}

	public String getSortText() {
		return sortText;
	}

	public void setSortText(String sortText) {
		this.sortText = sortText;
	}

	public Document getQueryOptions() {
		return queryOptions;
	}

	public void setQueryOptions(Document queryOptions) {
		this.queryOptions = queryOptions;
	}
}
