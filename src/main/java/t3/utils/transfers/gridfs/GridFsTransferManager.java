package t3.utils.transfers.gridfs;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.NamedThread;
import t3.utils.gridfs.GridFsTransferConfig;
import t3.utils.gridfs.TransferLimiter;
import t3.utils.upload.ConflictAction;
import t3.utils.upload.GridFsFileInfo;
import t3.utils.upload.UploadBatch;
import t3.utils.upload.UploadView;

/**
 * Runs the GridFS uploads of the connection controller: local files (a folder, or a list the user
 * picked) are stored in a bucket on a background thread, with as many worker threads as asked and
 * at most the given number of files waiting for a worker. Each upload's
 * {@link GridFsTransferConfig} carries the view that shows its progress, what to do when a name is
 * already in the bucket, and the cancel flag the workers read between files.
 * <p>
 * A file's GridFS name is its path relative to the folder or entry it came from, with '/' as
 * separator, so the bucket view can show the folders again. The "marked" variants show the new
 * files highlighted in the view.
 */
public class GridFsTransferManager {

    /** Reads with a limiter take at most this many bytes at a time, so the limit stays smooth. */
    private static final int LIMITED_READ = 64 * 1024;

    /** One local file to store, under the name it gets in the bucket. */
    private static final class Entry {
        final Path file;
        final String name;

        Entry(Path file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    /**
     * Uploads the files directly in a local folder, one worker per file up to maxWorkers.
     *
     * @param folder the local folder whose files are uploaded
     * @param limiter caps the bytes sent per limiterInterval milliseconds; null for no cap
     * @return false when the folder is not a readable directory, so nothing was started
     */
    public boolean startUpload(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            String folder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return uploadFolder(connection, db, bucket, config, folder, false, false, false, maxWorkers, maxQueueSize,
                limiter, limiterInterval);
    }

    /**
     * Same as {@link #startUpload}, but files already in the bucket under their name and with
     * their size (stored by an earlier, interrupted run) are not sent again.
     */
    public boolean resumeUpload(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            String folder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return uploadFolder(connection, db, bucket, config, folder, false, true, false, maxWorkers, maxQueueSize,
                limiter, limiterInterval);
    }

    /**
     * Uploads a local folder with its subfolders; the new files are marked in the view.
     *
     * @param useFolder whether the names start with the folder's own name, e.g. "photos/2020/a.jpg"
     * rather than "2020/a.jpg"
     */
    public boolean startUploadMarked(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            String folder, boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter,
            int limiterInterval) {
        return uploadFolder(connection, db, bucket, config, folder, true, false, useFolder, maxWorkers, maxQueueSize,
                limiter, limiterInterval);
    }

    /** {@link #startUploadMarked} that skips what an earlier run already stored. */
    public boolean resumeUploadMarked(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            String folder, boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter,
            int limiterInterval) {
        return uploadFolder(connection, db, bucket, config, folder, true, true, useFolder, maxWorkers, maxQueueSize,
                limiter, limiterInterval);
    }

    /**
     * Uploads the given local files (File, Path or path String) into a folder of the bucket.
     *
     * @param targetFolder the bucket folder the names go under; empty or null for the top
     */
    public void uploadFiles(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            List fileList, String targetFolder) {
        String prefix = targetFolder == null || targetFolder.isEmpty() ? ""
                : (targetFolder.endsWith("/") ? targetFolder : targetFolder + "/");
        List<Entry> entries = new ArrayList<>();
        for (Object o : fileList) {
            Path file = toPath(o);
            entries.add(new Entry(file, prefix + file.getFileName()));
        }
        start(connection, db, bucket, config, entries, false, 1, 1, null, 0);
    }

    /** Uploads the given local files under their own names. */
    public void uploadList(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            List fileInfoList) {
        uploadFiles(connection, db, bucket, config, fileInfoList, null);
    }

    /**
     * Uploads local files and folders dropped on the bucket; the new files are marked.
     *
     * @param keepCollectionStructure whether a folder's files keep their path below it (with the
     * folder's name first) as their name, or are stored under their plain file names
     * @param onlyTopFiles whether only the files directly in a dropped folder are taken, not those
     * of its subfolders
     */
    public void uploadListMarked(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            List fileInfoList, boolean keepCollectionStructure, boolean onlyTopFiles) {
        List<Entry> entries = new ArrayList<>();
        for (Object o : fileInfoList) {
            Path path = toPath(o);
            if (Files.isDirectory(path)) {
                try {
                    entries.addAll(listFolder(path, !onlyTopFiles, keepCollectionStructure));
                } catch (IOException e) {
                    Logger.error(e, "Cannot list folder {}", path);
                }
            } else {
                entries.add(new Entry(path, path.getFileName().toString()));
            }
        }
        start(connection, db, bucket, config, entries, true, 1, 1, null, 0);
    }

    /** Stores a new revision of a file of the bucket under its own name (a copy of its content). */
    public void uploadFile(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            GridFsFileInfo fileInfo) {
        uploadNamedFile(connection, db, bucket, config, fileInfo, fileInfo.getName());
    }

    /**
     * Stores a copy of a file of the bucket, content and metadata, under another name; the name
     * conflict rule of the config applies to that name.
     */
    public void uploadNamedFile(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            GridFsFileInfo fileInfo, String targetName) {
        new NamedThread(() -> {
            GridFSBucket gridFs = GridFSBuckets.create(connection.getDatabase(db), bucket);
            UploadBatch batch = newBatch(1);
            notifyView(config, v -> v.onUploadStart());
            try {
                String name = resolveName(gridFs, config, targetName);
                if (name != null) {
                    GridFSFile source = gridFs.find(Filters.eq("_id", fileInfo.getId())).first();
                    GridFSUploadOptions options = new GridFSUploadOptions();
                    if (source != null && source.getMetadata() != null) {
                        options.metadata(source.getMetadata());
                    }
                    try (GridFSDownloadStream in = gridFs.openDownloadStream(idOf(fileInfo))) {
                        Object id = gridFs.uploadFromStream(name, in, options);
                        showStored(gridFs, config, batch, id, false);
                    }
                }
                batch.completed++;
            } catch (RuntimeException e) {
                Logger.error(e, "Copy of GridFS file {} failed", fileInfo.getName());
                batch.failed++;
            }
            notifyView(config, v -> {
                v.showBatch(batch);
                v.onUploadEnd();
            });
        }, "GridFS copy").start();
    }

    /** Marks the upload as cancelled; the workers stop before their next file. */
    public void cancelUpload(GridFsTransferConfig config) {
        config.cancel();
    }

    /**
     * Deletes a file of the bucket (an uploaded one the user takes back) and drops it from the view.
     *
     * @param errorKey what the failure is logged as
     * @return false when the file could not be deleted
     */
    public boolean removeUpload(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            GridFsFileInfo fileInfo, String errorKey) {
        try {
            GridFSBuckets.create(connection.getDatabase(db), bucket).delete(idOf(fileInfo));
        } catch (RuntimeException e) {
            Logger.error(e, errorKey);
            return false;
        }
        notifyView(config, v -> v.removeFile(fileInfo));
        return true;
    }

    private boolean uploadFolder(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            String folder, boolean marked, boolean resume, boolean useFolder, int maxWorkers, int maxQueueSize,
            TransferLimiter limiter, int limiterInterval) {
        Path root = folder == null ? null : Paths.get(folder);
        if (root == null || !Files.isDirectory(root) || !Files.isReadable(root)) {
            return false;
        }
        List<Entry> entries;
        try {
            // The plain upload takes the folder's own files only, the marked one the whole tree.
            entries = listFolder(root, marked, useFolder);
        } catch (IOException e) {
            Logger.error(e, "Cannot list folder {}", root);
            return false;
        }
        if (resume) {
            GridFSBucket gridFs = GridFSBuckets.create(connection.getDatabase(db), bucket);
            entries.removeIf(entry -> isStored(gridFs, entry));
        }
        start(connection, db, bucket, config, entries, marked, maxWorkers, maxQueueSize, limiter, limiterInterval);
        return true;
    }

    /** Whether the bucket holds the file under its name with its size already. */
    private static boolean isStored(GridFSBucket gridFs, Entry entry) {
        try {
            long size = Files.size(entry.file);
            return gridFs.find(Filters.and(Filters.eq("filename", entry.name), Filters.eq("length", size)))
                    .first() != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param recursive whether files of subfolders are taken too
     * @param withFolderName whether names start with the folder's own name
     */
    private static List<Entry> listFolder(Path root, boolean recursive, boolean withFolderName) throws IOException {
        String prefix = withFolderName ? root.getFileName() + "/" : "";
        try (Stream<Path> files = recursive ? Files.walk(root) : Files.list(root)) {
            return files.filter(Files::isRegularFile).sorted()
                    .map(f -> new Entry(f, prefix + root.relativize(f).toString().replace(File.separatorChar, '/')))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    /** Runs the upload of the entries on a background thread that hands them to the workers. */
    private void start(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
            List<Entry> entries, boolean marked, int maxWorkers, int maxQueueSize, TransferLimiter limiter,
            int limiterInterval) {
        new NamedThread(() -> {
            GridFSBucket gridFs = GridFSBuckets.create(connection.getDatabase(db), bucket);
            UploadBatch batch = newBatch(entries.size());
            notifyView(config, v -> {
                v.onUploadStart();
                v.showBatch(batch);
            });
            int workers = Math.max(1, maxWorkers);
            // A full queue makes the handing thread upload the file itself, which holds back
            // further files until a worker is free.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(workers, workers, 0L, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<>(Math.max(1, maxQueueSize)), NamedThread.factory("GridFS upload"),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            for (Entry entry : entries) {
                if (config.isCancelled()) {
                    break;
                }
                pool.execute(() -> uploadOne(gridFs, config, batch, entry, marked, limiter, limiterInterval));
            }
            pool.shutdown();
            try {
                pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                pool.shutdownNow();
                Thread.currentThread().interrupt();
            }
            notifyView(config, v -> {
                v.showBatch(batch);
                v.onUploadEnd();
                v.refreshView();
            });
        }, "GridFS upload").start();
    }

    private void uploadOne(GridFSBucket gridFs, GridFsTransferConfig config, UploadBatch batch, Entry entry,
            boolean marked, TransferLimiter limiter, int limiterInterval) {
        if (config.isCancelled()) {
            return;
        }
        try {
            String name = resolveName(gridFs, config, entry.name);
            if (name != null) {
                try (InputStream in = limited(Files.newInputStream(entry.file), limiter, limiterInterval)) {
                    Object id = gridFs.uploadFromStream(name, in);
                    showStored(gridFs, config, batch, id, marked);
                }
            }
            synchronized (batch) {
                batch.completed++;
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Upload of {} to GridFS failed", entry.file);
            synchronized (batch) {
                batch.failed++;
            }
        }
        int done;
        synchronized (batch) {
            done = batch.total == 0 ? 100 : (batch.completed + batch.failed) * 100 / batch.total;
        }
        notifyView(config, v -> {
            v.setProgress(done);
            v.showBatch(batch);
        });
    }

    /**
     * The name a file is stored under after the config's conflict rule, or null when it is not
     * stored: SKIP leaves an existing file alone, BREAK also cancels the rest of the upload,
     * OVERWRITE deletes the files of that name first and CREATE_COPY picks "name (n)".
     */
    private static String resolveName(GridFSBucket gridFs, GridFsTransferConfig config, String name) {
        if (gridFs.find(Filters.eq("filename", name)).first() == null) {
            return name;
        }
        ConflictAction action = config.getConflictAction() == null ? ConflictAction.CREATE_COPY
                : config.getConflictAction();
        switch (action) {
            case SKIP:
                return null;
            case BREAK:
                config.cancel();
                return null;
            case OVERWRITE:
                for (GridFSFile old : gridFs.find(Filters.eq("filename", name))) {
                    gridFs.delete(old.getId());
                }
                return name;
            case CREATE_COPY:
            default:
                int dot = name.lastIndexOf('.');
                int slash = name.lastIndexOf('/');
                String base = dot > slash + 1 ? name.substring(0, dot) : name;
                String ext = dot > slash + 1 ? name.substring(dot) : "";
                for (int n = 1;; n++) {
                    String candidate = base + " (" + n + ")" + ext;
                    if (gridFs.find(Filters.eq("filename", candidate)).first() == null) {
                        return candidate;
                    }
                }
        }
    }

    /** Adds the stored file to the batch's list and to the view. */
    private void showStored(GridFSBucket gridFs, GridFsTransferConfig config, UploadBatch batch, Object id,
            boolean marked) {
        GridFSFile stored = gridFs.find(Filters.eq("_id", id)).first();
        if (stored == null) {
            return;
        }
        GridFsFileInfo info = GridFsFileInfo.fromGridFsFile(stored);
        synchronized (batch) {
            batch.files.add(info);
        }
        notifyView(config, v -> {
            if (marked) {
                v.addFileMarked(info, true);
            } else {
                v.addFile(info);
            }
        });
    }

    private static UploadBatch newBatch(int total) {
        UploadBatch batch = new UploadBatch();
        batch.files = new ArrayList<>();
        batch.total = total;
        batch.limit = total;
        return batch;
    }

    /** Runs the view update on the view's display thread, unless the view is gone. */
    private static void notifyView(GridFsTransferConfig config, java.util.function.Consumer<UploadView> update) {
        UploadView view = config.getView();
        if (view == null || view.isDisposed()) {
            return;
        }
        view.getDisplay().asyncExec(() -> {
            if (!view.isDisposed()) {
                update.accept(view);
            }
        });
    }

    private static BsonValue idOf(GridFsFileInfo fileInfo) {
        Object id = fileInfo.getId();
        return id instanceof BsonValue ? (BsonValue) id
                : new Document("_id", id).toBsonDocument().get("_id");
    }

    private static Path toPath(Object o) {
        if (o instanceof Path) {
            return (Path) o;
        }
        if (o instanceof File) {
            return ((File) o).toPath();
        }
        return Paths.get(String.valueOf(o));
    }

    /** The stream read through the limiter, or as it is without one. */
    private static InputStream limited(InputStream in, TransferLimiter limiter, int intervalMillis) {
        if (limiter == null || intervalMillis <= 0) {
            return in;
        }
        return new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                acquire(1);
                return super.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = Math.min(len, LIMITED_READ);
                acquire(n);
                return super.read(b, off, n);
            }

            private void acquire(long bytes) throws IOException {
                try {
                    limiter.acquire(bytes, intervalMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Upload interrupted", e);
                }
            }
        };
    }
}
