package t3.utils.lineage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset that reads the rows of a SQL query the user wrote. The query runs as written.
 */
public class CustomQueryDataset extends Dataset {

    private final String query;

    public CustomQueryDataset(final String name, final String query) {
        super(name);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put(TYPE_KEY, CUSTOM_SQL_QUERY);
        map.put("name", getName());
        map.put("query", query);
        return map;
    }

    static CustomQueryDataset fromMap(final Map<String, Object> map) {
        return new CustomQueryDataset((String) map.get("name"), (String) map.get("query"));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof CustomQueryDataset && Objects.equals(getName(), ((CustomQueryDataset) o).getName())
                && Objects.equals(query, ((CustomQueryDataset) o).query);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), query);
    }
}
