package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved data masking task: the database whose collections are masked, and the masking rules in
 * the settings.
 */
public class DataMaskingSpec extends Spec {

    /** The database a masking task reads. */
    public static final class MaskingSource {
        private final UUID connectionId;
        private final String database;

        public MaskingSource(UUID connectionId, String database) {
            this.connectionId = connectionId;
            this.database = database;
        }

        public UUID getConnectionId() {
            return connectionId;
        }

        public String getDatabase() {
            return database;
        }
    }

    private final MaskingSource maskingSource;

    public DataMaskingSpec(UUID uuid, String name, Map<String, Object> settings, MaskingSource maskingSource) {
        super(TaskType.DATA_MASKING, uuid, name, settings);
        this.maskingSource = maskingSource;
    }

    public MaskingSource getMaskingSource() {
        return maskingSource;
    }

    @Override
    public DataMaskingSpec duplicate() {
        return new DataMaskingSpec(getUuid(), getName(), getSettings(), maskingSource);
    }
}
