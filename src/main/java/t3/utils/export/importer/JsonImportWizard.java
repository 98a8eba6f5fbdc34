package t3.utils.export.importer;

import java.nio.file.Paths;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskType;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import t3.spec.JsonImportSpec;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.tabs.ImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Imports a JSON file (documents one after another, or an array of them, in shell or Extended
 * JSON notation) into a collection. The file is validated before the first document is written.
 */
public class JsonImportWizard extends ImportTab {

    protected JsonImportWizard(Composite parent, UUID connectionId, String database, String collection, ImportConflictMode mode) {
        super(parent, "JSON Import", connectionId, database, collection, mode);
    }

    /** The tab of a saved JSON import task, on its target. */
    public static JsonImportWizard create(ClientHandle folder, AppTabItem item, JsonImportSpec spec, Object resolvedTarget) {
        ImportTarget target = spec.getTarget();
        JsonImportWizard tab = new JsonImportWizard(folder, target.getConnectionId(), target.getTargetDatabase(),
                target.getTargetCollection(), target.getInsertionMode());
        tab.setTitle(spec.getName());
        tab.setSource(sourcePath(spec.getSettings()));
        return tab;
    }

    @Override
    protected String sourceLabel() {
        return "JSON file:";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.FILE;
    }

    @Override
    protected String[] fileExtensions() {
        return new String[] {"*.json;*.js", "*.*"};
    }

    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        return new JsonImportUnit(FileDataSource.fromPath(Paths.get(source)), target, true);
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.JSON_IMPORT;
    }
}
