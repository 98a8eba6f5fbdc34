package t3.eldanex.gui.index.options;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Where the index manager keeps files per collection, relative to its own folder:
 * connection/database/collection. Database and collection names are encoded, because a collection
 * name may hold characters a file name cannot (such as '/').
 */
public final class IndexPaths {

    private IndexPaths() {
    }

    public static boolean isValid(String database, String collection) {
        return StringUtils.isNotBlank(database) && StringUtils.isNotBlank(collection);
    }

    public static String relativeDir(String connectionId, String database, String collection) {
        return encode(connectionId) + "/" + encode(database) + "/" + encode(collection);
    }

    public static String relativeFile(String connectionId, String database, String collection, String fileName) {
        return relativeDir(connectionId, database, collection) + "/" + fileName;
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
