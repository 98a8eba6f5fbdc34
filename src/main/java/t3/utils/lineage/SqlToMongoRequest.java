package t3.utils.lineage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One run of a SQL → MongoDB migration: the SQL source connection, the MongoDB target connection
 * and the import units (one per target collection). The id names the run in the migration
 * registry, so the same request cannot run twice at once.
 */
public class SqlToMongoRequest {

	private final UUID id;
	private final UUID sqlConnectionId;
	private final UUID mongoConnectionId;
	private final List<ImportUnit> units;

	public SqlToMongoRequest(UUID id, UUID sqlConnectionId, UUID mongoConnectionId, List<ImportUnit> units) {
		this.id = id;
		this.sqlConnectionId = sqlConnectionId;
		this.mongoConnectionId = mongoConnectionId;
		this.units = Collections.unmodifiableList(new ArrayList<>(units));
	}

	public UUID getId() {
		return id;
	}

	public UUID getSqlConnectionId() {
		return sqlConnectionId;
	}

	public UUID getMongoConnectionId() {
		return mongoConnectionId;
	}

	/** The import units the run executes, in order. */
	public List<ImportUnit> getUnits() {
		return units;
	}
}
