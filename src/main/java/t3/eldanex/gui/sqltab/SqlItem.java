package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.model.CollectionInfo;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.history.HistoryItem;

/**
 * A saved or run SQL statement: the bookmark of the SQL tab. Its text form is the SQL text, which
 * is what the tab puts back into the editor when the item is loaded, whatever its name.
 */
public class SqlItem extends Bookmark implements HistoryItem {

    /** Where the query was saved from: connection, database and collection. */
    private CollectionInfo collectionInfo;

    public SqlItem(String queryText, Instant timestamp) {
        super(null, queryText, SQLTabModel.typeId());
        setTimestamp(timestamp);
    }

    /** An item read back from the map a store wrote with toMap. */
    public static SqlItem fromMap(Map map) {
        Bookmark stored = Bookmark.fromMap(map);
        SqlItem item = new SqlItem(stored.getText(), stored.getTimestamp());
        item.setName(stored.getName());
        item.setUuid(stored.getUuid());
        item.setFileName(stored.getFileName());
        item.setParentUuid(stored.getParentUuid());
        item.setFolderId(stored.getFolderId());
        return item;
    }

    /**
     * A fresh item for the text, with no id, name or description of its own.
     *
     * @param converted set by factories that had to convert an older stored form, so the caller
     *        saves the new one; SQL text has only the one form and leaves it as it is
     */
    public static SqlItem copyOf(String queryText, AtomicBoolean converted) {
        return new SqlItem(queryText, Instant.now());
    }

    /** The name of this kind of item as the user reads it, e.g. in "Overwrite the SQL query?". */
    public static String getTypeName() {
        return "SQL query";
    }

    public String getQueryText() {
        return getText();
    }

    public void setCollectionInfo(CollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    /** Same SQL text, ignoring surrounding white space; names and ids do not count. */
    public boolean isSameQuery(SqlItem other) {
        return other != null && String.valueOf(getText()).strip().equals(String.valueOf(other.getText()).strip());
    }

    @Override
    public String toString() {
        return getText();
    }
}
