/*
 * Upgrades each history database under DB_DIR to schema version 1, once, away from the caller's
 * thread. migrateAsync compares the saved schema version with the version field and, if it is
 * lower, runs migrateAll on the background executor. migrateAll locks each database file
 * exclusively and adds missing columns in one transaction per file. The version is saved only
 * after a run that throws nothing.
 */
package app.history;

import static t3.store.sqlite.pool.PooledSqliteSource.DB_DIR;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.store.sqlite.pool.PooledSqliteSource;
import t3.store.sqlite.pool.SqliteRegistry;
import app.store.sqlite.ActionTableStore;
import t3.utils.executor.ExecutorHolder;
import t3.utils.properties.AppSettings;

public class DatabaseMigrator {

    /**
     * Target schema version; raising it makes migrateAsync rerun migrateAll wherever the saved
     * version is lower.
     */
    private final int version = 1;
    
    /**
     * The returned future completes with null even on failure, because handle logs the exception
     * instead of passing it on, so callers cannot tell whether migration succeeded.
     */
    public CompletableFuture migrateAsync() {

        if (AppSettings.getInstance().getHistorySchemaVersion() < version) {

            return CompletableFuture.runAsync(
                    this::migrateAll,
                    ExecutorHolder.BACKGROUND).handle((ok, ex) -> {
                // Version is saved only when migrateAll did not throw; a failure in any file makes
                // it throw, so the version stays unsaved and migration reruns.
                if (ex == null) {
                    AppSettings.getInstance().setHistorySchemaVersion(version);
                    AppSettings.getInstance().save();
                } else {
                    Logger.error(ex);
                }
                return null;
            });
        }

        return CompletableFuture.completedFuture(null);
    }
    
    private void migrateAll() {

        try {
            // A missing directory means there is nothing to migrate; returning normally lets the
            // version be saved.
            if (!Files.exists(DB_DIR)) {
                return;
            }

            try (Stream<Path> pathStream = Files.walk(DB_DIR)) {
                List<Path> files = pathStream.toList();

                for (var file : files) {
                    if (Files.isRegularFile(file)
                            && !file.toString().contains("c.db")) {

                        var present =
                                SqliteRegistry
                                        .tryAcquireExclusive(file.toString());

                        // A file whose exclusive lock cannot be taken is skipped without error, so
                        // the version is still saved afterwards.
                        if (present.isPresent()) {
                            try (Connection conn = ((PooledSqliteSource) present.get()).getConnection()) {
                                // Autocommit is off so that the column changes for one file commit
                                // together or are rolled back together.
                                conn.setAutoCommit(false);
                                try {
                                    var store = new ActionTableStore(() -> conn);
                                    store.addMissingColumns();
                                    conn.commit();
                                } catch (SQLException e) {
                                    conn.rollback();
                                    throw e;
                                }
                            } finally {
                                SqliteRegistry
                                        .releaseExclusive(file.toString());
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Wrapping lets the checked exception leave the Runnable; handle then receives it
            // inside a CompletionException.
            throw new RuntimeException(e);
        }
    }
}
