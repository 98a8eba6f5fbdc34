/*
 * Purges old capture records from the history databases under DB_DIR, once per
 * HistoryCleaner.start, on that cleaner's thread. run takes the shared cleaning flag so that only
 * one purge runs at a time, then applies the size limit and the date limit from AppSettings, each
 * only if it is enabled. It works on database files whose path does not contain "c.db", which no
 * one has open and which can be locked exclusively. For each such file it reads the record keys,
 * loads their summaries into a queue ordered oldest first, and deletes records from the capture,
 * action and summary tables one committed transaction at a time.
 */
package app.history;

import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.MONTHS;
import static t3.store.sqlite.pool.PooledSqliteSource.DB_DIR;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.store.sqlite.pool.PooledSqliteSource;
import t3.store.sqlite.pool.SqliteRegistry;
import app.store.sqlite.ActionTableStore;
import app.store.sqlite.CaptureDao;
import app.store.sqlite.RecordKey;
import app.store.sqlite.CollectionMappingDao;
import app.store.sqlite.SummaryTableStore;
import app.capture.NanoTimeId;
import t3.utils.gui.common.limits.PeriodUnit;
import t3.utils.gui.common.limits.RetentionPolicy;
import t3.utils.gui.common.limits.SizeLimit;
import t3.utils.properties.AppSettings;

class HistoryPurgeTask implements Runnable {

    final HistoryCleaner cleaner;

    HistoryPurgeTask(HistoryCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        boolean acquired = false;
        try {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> run");

            // With no history directory there is nothing to purge, and the flag is never taken.
            if (!Files.exists(DB_DIR)) {
                Logger.warn(
                    LocalDateTime.now() +
                        cleaner.prefix +
                        " -> file [" +
                        DB_DIR +
                        "] doesn't exist -> return"
                );
                return;
            }

            // compareAndSet succeeds only when no other task holds the flag; a task that fails
            // here must not clear the flag, and acquired records which case this is.
            if (!HistoryCleaner.cleaning.compareAndSet(false, true)) {
                Logger.info(
                    LocalDateTime.now() +
                        cleaner.prefix +
                        " -> one instance is busy with cleaning so return"
                );
                return;
            }
            acquired = true;

            final boolean enablePurgeHistoryBySizeLimit =
                AppSettings.getInstance().isPurgeHistoryBySizeLimitEnabled();

            final boolean enablePurgeHistoryByDateLimit =
                AppSettings.getInstance().isPurgeHistoryByDateLimitEnabled();

            // The size pass runs before the date pass, so the date pass sees only what the size
            // pass left.
            if (enablePurgeHistoryBySizeLimit) {
                Logger.info(
                    LocalDateTime.now() +
                        cleaner.prefix +
                        " -> enablePurgeHistoryBySizeLimit is enabled"
                );

                var historyLimit = SizeLimit
                    .fromSetting(AppSettings.getInstance().getHistorySizeLimit());
                // Measured without c.db; example: with a 200 MB limit and 260 MB of other files,
                // purging starts.
                long sizeOfDirBt = cleaner.sizeOfHistory();
                long historyLimitBt = historyLimit.getBytes();

                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> pathStream = Files.walk(DB_DIR)) {
                        var files = pathStream.toList();
                        // The limit is checked inside purgeBySize before each deletion, so once an
                        // earlier file frees enough space, later files are still visited but lose
                        // no records.
                        for (var path : files) {
                            purgeBySize(historyLimitBt, path);
                            sizeOfDirBt = cleaner.sizeOfHistory();
                        }
                    }
                } else {
                    Logger.info(
                            LocalDateTime.now() + cleaner.prefix +
                                    "-> sizeOfDirBt [" +
                                    sizeOfDirBt +
                                    "] is <= than historyLimitBt [" +
                                    historyLimitBt +
                                    "] -> skip cleaning"
                    );
                }
            }

            if (enablePurgeHistoryByDateLimit) {

                Logger.info(
                        LocalDateTime.now() +
                                cleaner.prefix +
                                " -> enablePurgeHistoryByDateLimit is enabled"
                );

                // Every file is visited, since any file may hold records older than the limit.
                var dateLimit = RetentionPolicy
                        .fromSetting(AppSettings.getInstance().getHistoryDateLimit());

                try (Stream<Path> pathStream = Files.walk(DB_DIR)) {

                    var files = pathStream.toList();
                    for (var path : files) {
                        purgeByDate(dateLimit, path);
                    }
                }
            }

        } catch (Exception e) {
            // A failure in one file ends the run for all remaining files, but the finally block
            // still clears the flag.
            Logger.error(e);
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                HistoryCleaner.cleaning.set(false);
            }
        }
    }

    /**
     * Deletes every record in one database whose capture time is at least the policy's amount of
     * whole days or months old, oldest first; units other than DAY and MONTH delete nothing.
     */
    private void purgeByDate(
            RetentionPolicy dateLimit,
            Path path)
            throws SQLException {

        if (Files.isRegularFile(path) && !path.toString().contains("c.db")) {

            // A database that SqliteRegistry reports as open is skipped rather than waited for.
            if (SqliteRegistry.isOpen(path.toString())) {
                Logger.info(
                        LocalDateTime.now() +
                                cleaner.prefix +
                                " -> database is opened, so skip it: " + path
                );
                return;
            }

            // Ordered by capture time, with the oldest at the head.
            var heap = new PriorityQueue<PurgeCandidate>(
                (a, b) -> cleaner.compareCandidates(a, b)
            );

            var optional =
                    SqliteRegistry.tryAcquireExclusive(path.toString());

            if (optional.isPresent()) {
                try (Connection conn = ((PooledSqliteSource) optional.get()).getConnection()) {

                    SummaryTableStore summaryStore =
                        new SummaryTableStore(() -> conn);

                    // Each key pairs a group table name, its value, with a summary table name, its
                    // label.
                    var keys = (HashSet<RecordKey>) readEntries(conn);

                    for (var key : keys) {
                        var entries =
                            summaryStore.listSummaries(key.getLabel());

                        entries.forEach(entry -> heap.add(
                            new PurgeCandidate(
                                key.getValue(),
                                key.getLabel(),
                                entry
                        )));
                    }

                    // The whole queue is drained with no early exit, so here the order only
                    // decides the order of deletions.
                    while (!heap.isEmpty())  {

                        var candidate = heap.poll();
                        var entry = candidate.entry;

                        String mainTable = candidate.group;
                        String tableName = candidate.item;
                        LocalDateTime captureDate = entry.getCaptureTime();
                        // The action id picks out the rows to delete in all three tables.
                        NanoTimeId action = entry.getActionKind();

                        // Example: a record captured 10 days ago under a 7-day limit gives 10 >= 7
                        // and is deleted; a record from 6 days ago stays.
                        if (dateLimit.getUnit() == PeriodUnit.DAY) {
                            long between =
                                    DAYS.between(
                                            captureDate,
                                            LocalDateTime.now()
                                    );

                            if (between >= dateLimit.getAmount()) {
                                deleteEntry(
                                        conn,
                                        action,
                                        mainTable,
                                        tableName
                                );
                            }

                        } else if (dateLimit.getUnit() == PeriodUnit.MONTH) {
                            // MONTHS.between counts only whole months, so a record captured 1
                            // month and 25 days ago counts as 1.
                            long between =
                                    MONTHS.between(
                                            captureDate,
                                            LocalDateTime.now()
                                    );
                            if (between >= dateLimit.getAmount()) {
                                deleteEntry(
                                    conn,
                                    action,
                                    mainTable,
                                    tableName
                                );
                            }
                        }
                    }
                } finally {
                    // Released in finally so that a failed delete does not leave the file locked
                    // for later runs.
                    SqliteRegistry.releaseExclusive(path.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() +
                    cleaner.prefix +
                    " -> database is opened, so skip it: " + path
                );
            }
        }
    }

    /**
     * Deletes the oldest records of one database until the history size, not counting c.db, is at
     * or below sizeLimit or this database runs out of records.
     */
    private void purgeBySize(long sizeLimit, Path path) throws SQLException {

        if (Files.isRegularFile(path) && !path.toString().contains("c.db")) {

            if (SqliteRegistry.isOpen(path.toString())) {
                Logger.info(LocalDateTime.now() +
                        cleaner.prefix +
                        " -> database is opened, so skip it: " + path
                );
                return;
            }

            var heap = new PriorityQueue<PurgeCandidate>(
                (a, b) -> cleaner.compareCandidates(a, b)
            );

            var optional =
                    SqliteRegistry.tryAcquireExclusive(path.toString());

            if (optional.isPresent()) {
                try (Connection conn = ((PooledSqliteSource) optional.get()).getConnection()) {
                    SummaryTableStore summaryStore =
                        new SummaryTableStore(() -> conn);

                    // Candidates from every table of this database go into one queue, so the
                    // oldest record in the file goes first, whatever table holds it.
                    var keys = (HashSet<RecordKey>) readEntries(conn);

                    for (var key : keys) {
                        var entries =
                            summaryStore.listSummaries(key.getLabel());

                        entries.forEach(entry -> heap.add(
                            new PurgeCandidate(
                                key.getValue(),
                                key.getLabel(),
                                entry)));
                    }

                    while (!heap.isEmpty()) {
                        // The size is measured again before each deletion, and the loop stops as
                        // soon as it is at or below the limit.
                        if (cleaner.sizeOfHistory() > sizeLimit) {
                            var candidate = heap.poll();
                            var entry = candidate.entry;
                            String mainTable = candidate.group;
                            String tableName = candidate.item;

                            deleteEntry(
                                conn,
                                entry.getActionKind(),
                                mainTable,
                                tableName);
                        } else {
                            break;
                        }
                    }
                } finally {
                    SqliteRegistry.releaseExclusive(path.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() +
                        cleaner.prefix +
                        " -> database is opened, so skip it: " + path
                );
            }
        }
    }

    /**
     * Removes one action's rows from the capture and action tables named mainTable and from the
     * summary table named tableName, skipping any table that does not exist, then commits; on an
     * SQLException it rolls back everything since the last commit and rethrows.
     */
    private void deleteEntry(
            Connection conn,
            NanoTimeId action,
            String mainTable,
            String tableName)
            throws SQLException {
        try {
            CaptureDao capStore =
                    new CaptureDao(() -> conn);

            if (capStore.tableExists(mainTable)) {
                capStore.deleteAction(mainTable, action);
            }

            ActionTableStore actionTableStore =
                new ActionTableStore(() -> conn);

            if (actionTableStore.tableExists(mainTable)) {
                actionTableStore.deleteByAction(mainTable, action);
            }

            SummaryTableStore summaryStore =
                new SummaryTableStore(() -> conn);

            if (summaryStore.tableExists(tableName)) {
                summaryStore.deleteByAction(tableName, action);
            }

            // One commit per record, so records deleted before a later failure stay deleted.
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Reads every record key from the collection mapping; callers cast the result to
     * HashSet<RecordKey>.
     */
    private HashSet readEntries(Connection conn)
        throws SQLException {
        CollectionMappingDao dao =
                new CollectionMappingDao(() -> conn);

        var keys = dao.findAll();
        return keys;
    }
}
