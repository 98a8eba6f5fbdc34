package t3.utils.export.tabs;

import java.nio.file.Paths;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskType;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;

/**
 * Imports a CSV file (header row, comma separated) into a collection; each row becomes a document.
 */
public class CsvImportTab extends ImportTab {

    protected CsvImportTab(Composite parent, UUID connectionId, String database, String collection, ImportConflictMode mode) {
        super(parent, "CSV Import", connectionId, database, collection, mode);
    }

    @Override
    protected String sourceLabel() {
        return "CSV file:";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.FILE;
    }

    @Override
    protected String[] fileExtensions() {
        return new String[] {"*.csv;*.tsv;*.txt", "*.*"};
    }

    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        return new CsvImportUnit(FileDataSource.fromPath(Paths.get(source)), new CsvOptions(), target);
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.CSV_IMPORT;
    }
}
