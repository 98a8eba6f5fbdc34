package t3.utils.lineage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stands where a model names no table for a collection or an array: it holds a place in the graph
 * until the user picks a table, and cannot be read (validation reports it).
 */
public class DatasetPlaceholder extends Dataset {

    public DatasetPlaceholder(final int number) {
        this("Placeholder " + (number + 1));
    }

    private DatasetPlaceholder(final String name) {
        super(name);
    }

    @Override
    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put(TYPE_KEY, NO_DATA_DATASET);
        map.put("name", getName());
        return map;
    }

    static DatasetPlaceholder fromMap(final Map<String, Object> map) {
        return new DatasetPlaceholder((String) map.get("name"));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof DatasetPlaceholder && Objects.equals(getName(), ((DatasetPlaceholder) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
