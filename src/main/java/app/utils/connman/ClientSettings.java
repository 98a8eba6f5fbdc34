package app.utils.connman;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import com.google.common.base.Strings;

import app.sharing.ConflictResolution;
import app.sharing.ItemMetadata;
import app.sharing.Resource;

/**
 * A saved connection entry of either kind (MongoDB or SQL) as the explorer and team sharing see
 * it: ids, name, whether credentials are stored, and where it came from. The static helpers name
 * and label databases, collections and fields of such an entry.
 */
public interface ClientSettings {

	DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

	UUID getUuid();

	void setUuid(UUID uuid);

	/** The id of the shared folder entry this one belongs to; null for a local one. */
	UUID getSharedUuid();

	void setSharedUuid(UUID uuid);

	String getName();

	void setName(String name);

	String getDisplayName();

	boolean hasUsername();

	boolean hasPassword();

	/** Whether sharing may copy the user name along with the connection. */
	boolean supportsUsernameCopy();

	/** The user must enter a secret before connecting. */
	boolean requiresUserAuth();

	/** Marks an entry as kept on this computer (not received through sharing). */
	void setLocal(boolean local);

	/** A shared entry should be taken apart into a local copy on receipt. */
	boolean isUnwrapRemote();

	void setUnwrapRemote(boolean unwrap);

	/**
	 * The SQL dialect of a SQL entry (SQL entries declare it); a MongoDB entry has none and
	 * answers null.
	 */
	default app.veltavio.SqlFormat getDialect() {
		return null;
	}

	/** The item of My Resources and team sharing that holds the entry. */
	Resource getContainer();

	/**
	 * The factory of the connection item types: a connection from the text a shared item carries
	 * (a SQL entry's text names its dialect, a MongoDB connection's does not). Its id and the
	 * entry it sits under come from the item's metadata; it is marked as received, not local.
	 */
	static ConflictResolution createResource(final String json, final ItemMetadata metadata) {
		final ClientSettings entry = Document.parse(json).containsKey("dialect") ? SqlConnectionManager.fromText(json)
				: Connection.fromText(json);
		if (metadata != null) {
			if (metadata.getResourceId() != null) {
				entry.setUuid(UUID.fromString(metadata.getResourceId()));
			}
			if (metadata.getParentId() != null) {
				entry.setSharedUuid(UUID.fromString(metadata.getParentId()));
			}
		}
		entry.setLocal(false);
		return (ConflictResolution) entry;
	}

	/** The SQL driver an entry connects with, which is its dialect. */
	default app.veltavio.SqlFormat getDriver() {
		return getDialect();
	}

	/** The database name for an export; a MongoDB entry's default database when none is given. */
	static String databaseNameFor(final ClientSettings settings, final String database) {
		if (!Strings.isNullOrEmpty(database) || !(settings instanceof Connection)) {
			return Strings.nullToEmpty(database);
		}
		return ((Connection) settings).getDefaultDatabase();
	}

	static String collectionNameFor(final ClientSettings settings, final String database, final String collection) {
		return Connection.collectionNameFor(null, databaseNameFor(settings, database), collection);
	}

	static StyledString formatDatabase(final Connection3 connection, final String database) {
		return Connection.formatDatabaseLabel(connection, database);
	}

	static StyledString formatCollection(final Connection3 connection, final String database, final String collection) {
		return Connection.formatCollectionLabel(connection, database, collection);
	}

	/** A collection given as "database.collection", labelled by its collection part. */
	static StyledString getCollectionLabel(final Connection3 connection, final String qualifiedCollection) {
		final String q = Strings.nullToEmpty(qualifiedCollection);
		final int dot = q.indexOf('.');
		return dot < 0 ? new StyledString(q)
				: Connection.formatCollectionLabel(connection, q.substring(0, dot), q.substring(dot + 1));
	}

	static StyledString getFieldLabel(final Connection3 connection, final String qualifiedCollection, final String field) {
		return new StyledString(Strings.nullToEmpty(field), StyledString.COUNTER_STYLER);
	}

	static StyledString styleDatabase(final ConnectionConfig connection, final String database) {
		return Connection.formatDatabaseLabel(connection, database);
	}

	static StyledString styleSelection(final ConnectionConfig connection, final String database, final String selection) {
		return Connection.formatCollectionLabel(connection, database, selection);
	}

	/** "2024-05-01 14:03" in local time; empty for none. */
	static String formatTimestamp(final Instant instant) {
		return instant == null ? "" : TIMESTAMP_FORMAT.format(instant);
	}

	/**
	 * The time a stored item's key was made: keys are an ISO instant or milliseconds since 1970;
	 * null for any other key.
	 */
	static Instant timestampOf(final String key) {
		if (Strings.isNullOrEmpty(key)) {
			return null;
		}
		if (key.chars().allMatch(Character::isDigit)) {
			return Instant.ofEpochMilli(Long.parseLong(key));
		}
		try {
			return Instant.parse(key);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
