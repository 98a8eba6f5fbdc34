/*
 * Persists per-collection index settings as a zip file holding one XStream-serialized map, stored
 * under an indexManager folder in the application data directory. load rebuilds an IndexNode from
 * that file, save writes one, and delete removes it. All three return early, with null from load,
 * when the connection is null or the database and collection fail IndexPaths.isValid. File
 * locations are derived from the connection config id, the database and the collection.
 */
package t3.eldanex.gui.index;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.tree.IndexNode;
import t3.eldanex.gui.index.options.IndexPaths;
import t3.utils.AppPaths;
import t3.utils.XStreamFactory;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;

public class IndexConfigManager {

    /**
     * Created on the first getInstance call and reused afterwards; there is no locking around
     * creation.
     */
    private static IndexConfigManager instance;
    private final Path indexDir;

    private IndexConfigManager() {
        // Resolved once at construction, so later changes to the data directory are not picked up.
        indexDir = Paths.get(AppPaths.getDataDir().toString(), "indexManager");
    }

    public static IndexConfigManager getInstance() {
        if (null == instance) {
            instance = new IndexConfigManager();
        }
        return instance;
    }

    public Path getIndexDir() {
        return indexDir;
    }

    public IndexNode load(Connection2 connection, String db, String coll) {

        if (null == connection || !IndexPaths.isValid(db, coll)) {
            return null;
        }

        Path file = getFilePath(connection.getConfig().getId(), db, coll);

        // A missing file is an ordinary case: it is logged at info level and null is returned
        // without a dialog.
        if (!Files.exists(file)) {
            Logger.info("Index configuration file does not exists: " + indexDir);
            return null;
        }
        return readConfig(file);
    }

    private IndexNode readConfig(Path filePath) {

        XStream xstream = XStreamFactory.create();
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(Files.newInputStream(filePath)))) {

            ZipEntry entry = zis.getNextEntry();
            // The archive's first entry must be named "3t.indexManager"; an empty archive or any
            // other entry name is reported as a load error and yields null.
            if (null != entry && entry.getName().equals("3t.indexManager")) {
                return IndexNode.fromMap((Map) xstream.fromXML(zis));

            } else {
                this.reportLoadError(new IllegalStateException(), this.indexDir);
            }

        } catch (Exception e) {
            // Any read or deserialization failure shows an error dialog, logs it, and makes the
            // method return null.
            this.reportLoadError(e, this.indexDir);

        }

        return null;
    }

    public void save(IndexNode indexInfo, Connection2 connection, String db, String coll) {

        if (null == connection || !IndexPaths.isValid(db, coll)) {
            return;
        }

        try {
            String connectionId = connection.getConfig().getId();
            Path dir = getDirPath(connectionId, db, coll);

            // The directory tree is created on the first save for a connection, database and
            // collection.
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }

            Path filePath = getFilePath(connectionId, db, coll);

            // Files.newOutputStream with default options creates or truncates the file;
            // try-with-resources closes the zip stream, which finishes the entry and the archive.
            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(filePath)))) {
                XStream xstream = XStreamFactory.create();
                zos.putNextEntry(new ZipEntry("3t.indexManager"));
                xstream.toXML(indexInfo.toMap(), zos);
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal that nothing was written.
            Logger.error("Error while capturing the failed index settings " + e);
        }
    }

    public void delete(Connection2 connection, String db, String coll) {

        if (null == connection || !IndexPaths.isValid(db, coll)) {
            return;
        }

        Path file = getFilePath(connection.getConfig().getId(), db, coll);

        // Deleting a missing file only logs at info level; a failed delete is logged as an error
        // and not rethrown.
        if (!Files.exists(file)) {
            Logger.info("Index configuration file does not exists: " + indexDir);

        } else {
            try {
                Files.delete(file);

            } catch (IOException e) {
                Logger.error(e, "Failed to delete index configuration from the path " + indexDir);
            }
        }
    }

    public Path getDirPath(String connectionId, String db, String coll) {
        // IndexPaths supplies the relative folder, which is resolved against the indexManager
        // root.
        return indexDir.resolve(IndexPaths.relativeDir(connectionId, db, coll));
    }

    public Path getFilePath(String connectionId, String db, String coll) {
        // The file name is fixed, so each connection, database and collection maps to exactly one
        // settings file.
        return indexDir.resolve(IndexPaths.relativeFile(connectionId, db, coll, "failedIndexConfiguration.properties"));
    }

    /**
     * Reports a failure both as an error dialog on the application shell and as a log entry with
     * the exception.
     */
    private void reportLoadError(Exception e, Path path) {
        String message = "Failed to load index configuration";
        String detail = "Unable to load file '" + path + "'";

        MessageDialogs.showError(AppWindow.getShell(), message, detail, e);
        Logger.error(e, message + " from the path " + path + " (unable to load file)");
    }
}
