package t3.config;

/**
 * Fixed numbers the export reads.
 */
public final class AppConstants {

    /**
     * The most documents one source of a streamed export reads (see CollectionSource, which caps
     * a "compressed" request at this count, after its resume filter and sort, the same way the SQL
     * migration's MigrationUnit caps its source query at 1000 records).
     */
    public static final int COMPRESSED_LIMIT = 1000;

    private AppConstants() {
    }
}
