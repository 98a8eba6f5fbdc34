package t3.utils.export.importer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskType;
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
        Path folder = databaseFolder(Paths.get(source));
        // mongodump's --gzip writes .bson.gz files, which mongorestore reads only with --gzip
        if (holds(folder, ".bson.gz")) {
            options.add(new CommandOption(MongoToolOption.GZIP.getFlag(), null));
        }
        BsonImportUnit unit = new BsonImportUnit(folder, options, new ArrayList<>());
        unit.setTarget(target);
        return unit;
    }

    /**
     * The folder of one database's dump: the chosen one when it holds .bson files, else its only
     * subfolder that does (the dump's own folder was chosen; --db reads no subfolders).
     */
    private static Path databaseFolder(Path chosen) {
        if (holds(chosen, ".bson") || holds(chosen, ".bson.gz")) {
            return chosen;
        }
        try (Stream<Path> children = Files.list(chosen)) {
            List<Path> dbs = children.filter(d -> holds(d, ".bson") || holds(d, ".bson.gz")).toList();
            return dbs.size() == 1 ? dbs.get(0) : chosen;
        } catch (IOException | UncheckedIOException e) {
            return chosen;
        }
    }

    private static boolean holds(Path folder, String suffix) {
        try (Stream<Path> files = Files.list(folder)) {
            return files.anyMatch(f -> f.getFileName().toString().endsWith(suffix));
        } catch (IOException | UncheckedIOException e) {
            return false;
        }
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.BSON_FOLDER_IMPORT;
    }
}
