/*
 * A HistoryModel that holds nothing: its setters and rebuildEntries do nothing, its list getters
 * return new empty lists, getFilter returns an empty IdSet, isEmpty is always true and getDatabase
 * returns null.
 */
package app.history;

import java.util.ArrayList;
import java.util.List;

import app.changelog.ChangeType;
import app.restore.model.IdSet;

public class NullHistoryModel extends HistoryModel {

    /**
     * The null source is never read, because rebuildEntries, its only reader, is overridden.
     */
    public NullHistoryModel() { super(null); }

    @Override
    public void setFilter(IdSet f) {
    }

    @Override
    public IdSet getFilter() {
        return IdSet.empty();
    }

    @Override
    public List getItems() {
        return new ArrayList();
    }

    @Override
    public void setItems(List items) {
    }

    @Override
    public List getSortedEntries() {
        return new ArrayList();
    }

    @Override
    public void rebuildEntries() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setDatabase(ChangeType database) {
    }

    @Override
    public ChangeType getDatabase() {
        return null;
    }

}
