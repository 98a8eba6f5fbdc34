package t3.utils.export.tabs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.bson.RawBsonDocument;
import org.pmw.tinylog.Logger;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskType;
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
        String database = target.getTargetDatabase();
        boolean gzip = false;
        Set<String> dumped = new LinkedHashSet<>();
        try (InputStream file = new BufferedInputStream(Files.newInputStream(Paths.get(source)))) {
            file.mark(2);
            // a gzipped archive (mongodump --archive --gzip, the program's .agz) is read only with --gzip
            gzip = file.read() == 0x1f && file.read() == 0x8b;
            file.reset();
            dumped = archiveDatabases(gzip ? new GZIPInputStream(file) : file);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Could not read the databases of {0}", source);
        }
        if (gzip) {
            options.add(new CommandOption(MongoToolOption.GZIP.getFlag(), null));
        }
        if (dumped.size() == 1 && !dumped.contains(database)) {
            // the archive of another database goes into the target one under the same collection names
            String from = dumped.iterator().next();
            options.add(new CommandOption(MongoToolOption.NS_INCLUDE.getFlag(), from + ".*"));
            options.add(new CommandOption("--nsFrom", from + ".*"));
            options.add(new CommandOption("--nsTo", database + ".*"));
        } else {
            options.add(new CommandOption(MongoToolOption.NS_INCLUDE.getFlag(), database + ".*"));
        }
        BsonImportUnit unit = new BsonImportUnit(Paths.get(source), options, new ArrayList<>());
        unit.setTarget(target);
        return unit;
    }

    /**
     * The databases an archive holds, read from its header: the magic number, the prelude, then
     * one document per collection up to the terminator.
     */
    private static Set<String> archiveDatabases(InputStream in) throws IOException {
        Set<String> databases = new LinkedHashSet<>();
        DataInputStream data = new DataInputStream(in);
        data.readInt(); // magic number
        for (int i = 0; ; i++) {
            int length = Integer.reverseBytes(data.readInt());
            if (length == -1) {
                return databases;
            }
            ByteBuffer doc = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putInt(length);
            data.readFully(doc.array(), 4, length - 4);
            if (i > 0) {
                databases.add(new RawBsonDocument(doc.array()).getString("db").getValue());
            }
        }
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.BSON_ARCHIVE_IMPORT;
    }
}
