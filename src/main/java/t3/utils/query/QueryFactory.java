package t3.utils.query;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sharing.ConflictResolution;
import t3.eldanex.gui.recent.Bookmark;

/**
 * Makes the content of a shared find query from its stored map, as the other resource types'
 * factories do for theirs.
 */
public final class QueryFactory {

    private QueryFactory() {
    }

    /**
     * @param converted set by factories that had to convert an older stored form, so the caller
     *        saves the new one; a find query has only the one form and leaves it as it is
     */
    public static ConflictResolution create(Map map, AtomicBoolean converted) {
        return Bookmark.fromMap(map);
    }
}
