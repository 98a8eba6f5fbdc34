package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved migration of SQL tables into MongoDB: the SQL database read, and the settings (tables,
 * mappings, target) of the migration.
 */
public class MigrationFromSqlSpec extends Spec {

    /** The SQL database a migration reads: the saved SQL connection and the database in it. */
    public static final class SqlSource {
        private final UUID connectionId;
        private final String database;

        public SqlSource(UUID connectionId, String database) {
            this.connectionId = connectionId;
            this.database = database;
        }

        /** The id of the saved SQL connection. */
        public UUID getDatabaseRef() {
            return connectionId;
        }

        public String getDatabase() {
            return database;
        }
    }

    private final SqlSource sqlSource;

    public MigrationFromSqlSpec(UUID uuid, String name, Map<String, Object> settings, SqlSource sqlSource) {
        super(TaskType.MIGRATION_FROM_SQL, uuid, name, settings);
        this.sqlSource = sqlSource;
    }

    public SqlSource getSqlSource() {
        return sqlSource;
    }

    @Override
    public MigrationFromSqlSpec duplicate() {
        return new MigrationFromSqlSpec(getUuid(), getName(), getSettings(), sqlSource);
    }
}
