package app.eldanex.gui;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The saved state of a collection tab: the query ("query.database", "query.collection", filter,
 * sort, projection, limits...), the view and the layout. The tab writes it when the session is
 * saved and is rebuilt from it, with the parent, window and tab item of the store, at the next
 * start.
 */
public class CollectionTabDescriptor extends BaseTabDescriptor {

    static final String TYPE = "CollectionTab";

    public CollectionTabDescriptor() {
        super();
    }

    public CollectionTabDescriptor(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** The value saved under the key, or the default when there is none. */
    public Object getOrDefault(String key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    /** Adds all entries, replacing those with the same key. */
    public void putAll(Map<String, ?> values) {
        values.forEach(this::put);
    }

    @Override
    public TabLayoutData createLayout(StateStore store) {
        return new CollectionTab(this, store);
    }
}
