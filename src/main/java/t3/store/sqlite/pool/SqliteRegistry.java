/*
 * Process-wide registry that keeps at most one PooledSqliteSource per JDBC URL, either shared or
 * exclusive. acquire and acquireWithTimeout return the shared source and wait on the available
 * condition while the same URL is held exclusively. tryAcquireExclusive succeeds only when the URL
 * is held in neither form, and releaseExclusive closes that source and wakes the waiters. Every
 * public method holds the one static lock, so lookups, opening, closing and deletion never
 * overlap.
 */
package t3.store.sqlite.pool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

public class SqliteRegistry {
    /**
     * Shared sources keyed by JDBC URL. Once created, a source stays here until deleteDatabase or
     * closeAll.
     */
    private static final ConcurrentHashMap instances = new ConcurrentHashMap();
    /**
     * Exclusively held sources. While a URL is a key here, acquire waits for it.
     */
    private static final ConcurrentHashMap exclusiveInstances = new ConcurrentHashMap();
    /**
     * Single lock guarding both maps. The available condition belongs to it.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition available;

    public static PooledSqliteSource acquire(String dbName) {
        try {
            lock.lock();
            String url = databaseUrl(dbName);

            // A loop rather than an if, because signalAll wakes every waiter and spurious wakeups
            // can happen. await releases the lock while waiting.
            while (exclusiveInstances.containsKey(url)) {
                available.await();
            }

            // Creation happens under the lock, so concurrent callers for the same name get one
            // shared source.
            if (!instances.containsKey(url)) {
                instances.put(url, new PooledSqliteSource(url));
            }

            return (PooledSqliteSource) instances.get(url);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    public static PooledSqliteSource acquireWithTimeout(String dbName, long timeout, TimeUnit unit) throws TimeoutException {
        try {
            lock.lock();
            String url = databaseUrl(dbName);

            if (exclusiveInstances.containsKey(url)) {
                // Waits at most once. A signal meant for another URL also ends the wait, and if
                // this URL is still exclusive the recheck throws TimeoutException before the full
                // timeout has passed.
                available.await(timeout, unit);
                if (exclusiveInstances.containsKey(url)) {
                    throw new TimeoutException("Access to this database can not be gained, since it's in exclusive use already.");
                }
            }

            if (!instances.containsKey(url)) {
                instances.put(url, new PooledSqliteSource(url));
            }

            return (PooledSqliteSource) instances.get(url);
        } catch (InterruptedException | SQLException e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    public static Optional tryAcquireExclusive(String dbName) {
        try {
            // Unlike databaseUrl, this uses dbName as the whole path and adds no DB_DIR prefix or
            // .db suffix.
            String url = "jdbc:sqlite:" + dbName;
            lock.lock();
            // Exclusive access is refused immediately rather than waited for. A shared source
            // stays registered until deleteDatabase or closeAll, so a single earlier acquire
            // blocks exclusivity until then.
            if (instances.containsKey(url) || exclusiveInstances.containsKey(url)) {
                return Optional.empty();
            } else {
                if (!exclusiveInstances.containsKey(url)) {
                    exclusiveInstances.put(url, new PooledSqliteSource(url));
                }

                return Optional.ofNullable((PooledSqliteSource) exclusiveInstances.get(url));
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    public static void deleteDatabase(String dbName) {
        try {
            lock.lock();
            // Both the shared and the exclusive entry are removed and closed before the file is
            // deleted. The file path matches the one databaseUrl builds.
            PooledSqliteSource source = (PooledSqliteSource) instances.remove(databaseUrl(dbName));
            if (source != null) {
                source.close();
            }

            PooledSqliteSource exclusiveSource = (PooledSqliteSource) exclusiveInstances.remove(databaseUrl(dbName));
            if (exclusiveSource != null) {
                exclusiveSource.close();
            }

            // A missing file is not an error. An IOException is wrapped twice, first by deletePath
            // and then as DatabaseRuntimeException by the catch below.
            deletePath(Path.of(PooledSqliteSource.DB_DIR + File.separator + dbName + ".db"));
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }

    }

    public static boolean isOpen(String dbName) {
        try {
            lock.lock();
            return instances.containsKey(dbName);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }

    }

    public static void closeAll() {
        try {
            lock.lock();
            // Every source is closed first, and only then are both maps emptied.
            instances.forEach((k, v) -> {
                ((PooledSqliteSource) v).close();
            });
            exclusiveInstances.forEach((k, v) -> {
                ((PooledSqliteSource) v).close();
            });
            instances.clear();
            exclusiveInstances.clear();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }

    }

    public static void releaseExclusive(String dbName) {
        try {
            lock.lock();
            String url = "jdbc:sqlite:" + dbName;
            PooledSqliteSource source = (PooledSqliteSource) exclusiveInstances.remove(url);
            if (source != null) {
                source.close();
            }

            // Wakes every waiter for any URL, and each waiter rechecks its own URL.
            available.signalAll();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseRuntimeException(e);
        } finally {
            lock.unlock();
        }

    }

    private static void deletePath(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    private static String databaseUrl(String dbName) {
        // For example, dbName orders gives jdbc:sqlite: followed by DB_DIR, the file separator and
        // orders.db.
        return "jdbc:sqlite:" + PooledSqliteSource.DB_DIR + File.separator + dbName + ".db";
    }

    static {
        // The condition must come from the same lock that the acquire methods hold while awaiting
        // it.
        available = lock.newCondition();
    }
}
