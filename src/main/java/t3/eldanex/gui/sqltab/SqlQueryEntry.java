package t3.eldanex.gui.sqltab;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sharing.ConflictResolution;

/**
 * Makes the content of a shared SQL query from its stored map, as the other resource types'
 * factories do for theirs.
 */
public final class SqlQueryEntry {

    private SqlQueryEntry() {
    }

    /**
     * @param converted set by factories that had to convert an older stored form, so the caller
     *        saves the new one; an SQL query has only the one form and leaves it as it is
     */
    public static ConflictResolution create(Map map, AtomicBoolean converted) {
        return SqlItem.fromMap(map);
    }
}
