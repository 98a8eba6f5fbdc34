package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The statistics entries of the Database menu: database statistics, query profiler and collection
 * statistics.
 */
final class StatisticsMenuItems {
    private final ContextMenuItem databaseStats;
    private final ContextMenuItem profiler;
    private final ContextMenuItem collectionStats;

    StatisticsMenuItems(ContextMenuItem databaseStats, ContextMenuItem profiler, ContextMenuItem collectionStats) {
        this.databaseStats = databaseStats;
        this.profiler = profiler;
        this.collectionStats = collectionStats;
    }

    ContextMenuItem databaseStatsItem() {
        return databaseStats;
    }

    ContextMenuItem profilerItem() {
        return profiler;
    }

    ContextMenuItem collectionStatsItem() {
        return collectionStats;
    }
}
