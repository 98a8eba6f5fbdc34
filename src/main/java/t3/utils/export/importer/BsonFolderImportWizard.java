package t3.utils.export.importer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import db.tools.MongoToolOption;
import dbtool.utils.export.ImportConflictMode;
import t3.spec.BsonFolderImportSpec;
import t3.utils.CommandOption;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.tabs.ImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Restores a mongodump folder of one database (its .bson files) into the target database
 * (mongorestore --db).
 */
public class BsonFolderImportWizard extends ImportTab {

    protected BsonFolderImportWizard(Composite parent, UUID connectionId, String database, ImportConflictMode mode) {
        super(parent, "BSON Folder Import", connectionId, database, null, mode);
    }

    /** The tab of a saved BSON folder import task, on its target, with its folder filled in. */
    public static BsonFolderImportWizard create(ClientHandle folder, AppTabItem item, Object resolvedTarget,
            BsonFolderImportSpec spec, Object dumpFolder) {
        ImportTarget target = spec.getTarget();
        BsonFolderImportWizard tab = new BsonFolderImportWizard(folder, target.getConnectionId(), target.getTargetDatabase(),
                target.getInsertionMode());
        tab.setTitle(spec.getName());
        if (dumpFolder != null) {
            tab.setSource(dumpFolder.toString());
        }
        return tab;
    }

    @Override
    protected String sourceLabel() {
        return "Dump folder:";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.FOLDER;
    }

    @Override
    protected boolean needsCollection() {
        return false;
    }

    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        FormatOptions options = new FormatOptions();
        options.add(new CommandOption(MongoToolOption.DATABASE.getFlag(), target.getTargetDatabase()));
        BsonImportUnit unit = new BsonImportUnit(Paths.get(source), options, new ArrayList<>());
        unit.setTarget(target);
        return unit;
    }
}
