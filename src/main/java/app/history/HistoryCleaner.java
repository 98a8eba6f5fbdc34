/*
 * Deletes history databases under DB_DIR, either all at once or by running a HistoryPurgeTask on
 * the instance's own single thread. purgeHistoryDir first renames the directory to a timestamped
 * name and deletes from the renamed copy; if the rename fails, it deletes the files in place. The
 * purge task uses sizeOfHistory to decide when to stop and compareCandidates to decide which
 * records go first.
 */
package app.history;

import static t3.store.sqlite.pool.PooledSqliteSource.DB_DIR;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

public class HistoryCleaner {

    final String prefix = "[ " + HistoryCleaner.class.getSimpleName() + " ] ";
    /**
     * Static, so it is shared by every instance and only one purge task at a time gets past its
     * compareAndSet check.
     */
    static final AtomicBoolean cleaning  = new AtomicBoolean(false);

    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(NamedThread.factory(HistoryCleaner.class.getSimpleName()));

    public static void purgeHistoryDir() {

        try {
            if (!Files.exists(DB_DIR)) {
                return;
            }

            var renamedPresent = renameForDeletion();

            if (renamedPresent.isPresent()) {
                var path = renamedPresent.get();
                deleteRegularFiles(path);
                Files.deleteIfExists(path);
            } else {
                // Only regular files are deleted in place; DB_DIR and its subdirectories are left
                // standing.
                deleteRegularFiles(DB_DIR);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    private static void deleteRegularFiles(Path dir) throws IOException {

        try (Stream<Path> pathStream = Files.walk(dir)) {
            List<Path> files = pathStream.toList();

            for (var file : files) {
                if (Files.isRegularFile(file)) {
                    Files.deleteIfExists(file);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion() {

        String dstPath = null;

        try {
            dstPath =
                DB_DIR.toString() +
                    "_" +
                    System.currentTimeMillis() +
                    "_delete_me";

            boolean present = DB_DIR.toFile().renameTo(new File(dstPath));
            return present ? Optional.of(Path.of(dstPath)) : Optional.empty();

        } catch (Exception e) {
            Logger.error(e);

            try {
                if (dstPath != null) {
                    Files.deleteIfExists(Path.of(dstPath));
                }
            } catch (Exception e2) {
                Logger.error(e);
            }

            return Optional.empty();
        }
    }

    /**
     * The executor is shut down right after its one task is queued, so that task still runs, but a
     * second call to start on the same instance is rejected.
     */
    public void start() {
        executor.execute(new HistoryPurgeTask(this));
        executor.shutdown();
    }

    /**
     * Example: a 500 MB directory that holds a 100 MB c.db gives 400 MB, so c.db never counts
     * toward the size limit.
     */
    final long sizeOfHistory() {
        long homeLedger = 0;
        Path ledgerPath = Path.of(DB_DIR.toString(), File.separator, "c.db");
        if (Files.exists(ledgerPath)) {
            homeLedger = FileUtils.sizeOf(ledgerPath.toFile());
        }

        long allFilesSize = FileUtils.sizeOfDirectory(DB_DIR.toFile());
        long candidateSize = allFilesSize - homeLedger;
        return candidateSize;
    }

    /**
     * Sorts ascending by capture time, so a PriorityQueue using this comparison hands out the
     * oldest record first; both capture times must be non-null.
     */
    final int compareCandidates(PurgeCandidate a, PurgeCandidate b) {
        LocalDateTime leftDate = a.entry.getCaptureTime();
        LocalDateTime rightDate = b.entry.getCaptureTime();
        return leftDate.compareTo(rightDate);
    }
}
