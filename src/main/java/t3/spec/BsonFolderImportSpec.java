package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved import of a mongodump folder.
 */
public class BsonFolderImportSpec extends Spec {

    private final ImportTarget target;

    private final String folder;

    public BsonFolderImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target, String folder) {
        super(TaskType.BSON_FOLDER_IMPORT, uuid, name, settings);
        this.target = target;
        this.folder = folder;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    /** The mongodump output folder the BSON files are read from. */
    public String getFolder() {
        return folder;
    }

    @Override
    public BsonFolderImportSpec duplicate() {
        return new BsonFolderImportSpec(getUuid(), getName(), getSettings(), target, folder);
    }
}
