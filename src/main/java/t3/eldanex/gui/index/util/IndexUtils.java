package t3.eldanex.gui.index.util;

import org.bson.Document;

/**
 * Rules the index manager applies to the indexes the server lists.
 */
public final class IndexUtils {

    /** Days of usage tracking after which an index is flagged in the Usage column. */
    public static final long UNUSED_DAYS = 30;

    private IndexUtils() {
    }

    /**
     * listIndexes marks unique indexes with "unique"; the _id index and a clustered index are
     * unique too without saying so.
     */
    public static boolean isUniqueIndex(Document index) {
        return Boolean.TRUE.equals(index.get("unique")) || "_id_".equals(index.get("name"))
                || Boolean.TRUE.equals(index.get("clustered"));
    }

    public static boolean isUnusedFor(long days) {
        return days >= UNUSED_DAYS;
    }
}
