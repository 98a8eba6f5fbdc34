package app.utils.connman;

import app.sharing.ConflictResolution;
import app.sharing.ItemType;
import t3.veltavio.connection.SqlConnection;

/**
 * A saved connection as an item of team sharing and of My Resources: its text is what a shared
 * folder or a Quick Share carries, and {@link ClientSettings#createResource} turns that text back
 * into a connection. The defaults serve the SQL entries (their class belongs to the SQL layer);
 * {@link Connection} gives the MongoDB form.
 */
public abstract class SharedConnection extends ConflictResolution implements ClientSettings {

	/** The id is the connection's own, which the subclasses keep. */
	@Override
	public String getUuidString() {
		return getUuid() == null ? null : getUuid().toString();
	}

	/** The entry this one sits under, as the item's parent. */
	@Override
	public String getSharedUuidString() {
		return getSharedUuid() == null ? null : getSharedUuid().toString();
	}

	@Override
	public ItemType getType() {
		return getDialect() == null ? ItemType.MONGODB_CONNECTION : ItemType.SQL_CONNECTION;
	}

	/** The SQL entry's settings as JSON, without its password (see SqlConnectionManager#toText). */
	@Override
	public String getText() {
		return SqlConnectionManager.toText((SqlConnection) this);
	}

	/** A saved connection is never a folder; a MongoDB group is. */
	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public ConflictResolution createBlank() {
		return new SqlConnection();
	}

	@Override
	public String getTitle() {
		return getDisplayName();
	}

	/** The resource type of the item: the SQL dialect's name; none for a MongoDB connection. */
	@Override
	public String getSubtitle() {
		return getDialect() == null ? null : getDialect().name();
	}
}
