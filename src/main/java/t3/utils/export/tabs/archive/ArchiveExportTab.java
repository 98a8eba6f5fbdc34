package t3.utils.export.tabs.archive;

import java.util.List;

import dbtool.utils.export.DumpFormat;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Export tab of a mongodump export into archive files: each source is dumped (mongodump
 * --archive, gzipped) into one .agz file in the output folder, whatever format is asked for.
 */
public class ArchiveExportTab extends ExportTab {

    protected ArchiveExportTab(ClientHandle folder) {
        super(folder);
        setTitle("BSON Archive Export");
    }

    @Override
    public void setSources(List sources, ExportFormat format) {
        super.setSources(sources, ExportFormat.MONGODUMP);
        for (ExportUnit unit : getUnits()) {
            ((BsonExportUnit) unit).setExportFormat(DumpFormat.BSON_ARCHIVE);
        }
        refreshUnits();
    }
}
