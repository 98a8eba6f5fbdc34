package t3.utils.export.tabs;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import db.tools.MongoToolOption;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.CommandOption;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Restores a mongodump archive file (mongorestore --archive) into the target database: the
 * namespaces of that database held in the archive are restored.
 */
public class BsonArchiveImportTab extends ImportTab {

    protected BsonArchiveImportTab(Composite parent, UUID connectionId, String database, ImportConflictMode mode) {
        super(parent, "BSON Archive Import", connectionId, database, null, mode);
    }

    /** Opens the tab in the item for the database (and collection, unused here) chosen in the tree. */
    public static BsonArchiveImportTab create(ClientHandle folder, AppTabItem item, Connection2 connection,
            String database, String collection) {
        return new BsonArchiveImportTab(folder, connection == null ? null : connection.getId(), database,
                ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH);
    }

    @Override
    protected String sourceLabel() {
        return "Archive file:";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.FILE;
    }

    @Override
    protected String[] fileExtensions() {
        return new String[] {"*.archive;*.gz;*.agz", "*.*"};
    }

    @Override
    protected boolean needsCollection() {
        return false;
    }

    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        FormatOptions options = new FormatOptions();
        options.add(new CommandOption(MongoToolOption.ARCHIVE.getFlag(), source));
        options.add(new CommandOption(MongoToolOption.NS_INCLUDE.getFlag(), target.getTargetDatabase() + ".*"));
        BsonImportUnit unit = new BsonImportUnit(Paths.get(source), options, new ArrayList<>());
        unit.setTarget(target);
        return unit;
    }
}
