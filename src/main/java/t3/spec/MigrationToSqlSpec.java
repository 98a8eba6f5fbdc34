package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved migration of MongoDB collections into SQL tables: the MongoDB connection read, the SQL
 * connection written, and the settings (collections, mappings) of the migration.
 */
public class MigrationToSqlSpec extends Spec {

    /** Where a migration to SQL goes, and the MongoDB connection it reads. */
    public static final class SqlTarget {
        private final UUID sourceConnectionId;
        private final UUID targetConnectionId;

        public SqlTarget(UUID sourceConnectionId, UUID targetConnectionId) {
            this.sourceConnectionId = sourceConnectionId;
            this.targetConnectionId = targetConnectionId;
        }

        /** The id of the saved MongoDB connection the collections are read from. */
        public UUID getSourceRef() {
            return sourceConnectionId;
        }

        /** The id of the saved SQL connection the tables are written to. */
        public UUID getTargetRef() {
            return targetConnectionId;
        }
    }

    private final SqlTarget sqlTarget;

    public MigrationToSqlSpec(UUID uuid, String name, Map<String, Object> settings, SqlTarget sqlTarget) {
        super(TaskType.MIGRATION_TO_SQL, uuid, name, settings);
        this.sqlTarget = sqlTarget;
    }

    public SqlTarget getSqlTarget() {
        return sqlTarget;
    }

    @Override
    public MigrationToSqlSpec duplicate() {
        return new MigrationToSqlSpec(getUuid(), getName(), getSettings(), sqlTarget);
    }
}
