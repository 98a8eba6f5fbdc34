package t3.utils.sqlexport.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row a document gives a table: a value per mapped column (a foreign key column's value is
 * the key value of the row it points to, which is how rows depend on each other).
 */
public class RowNode {

    private final RowSource origin;
    private final Map<ColumnRef, StageNode> dependencies = new LinkedHashMap<>();

    public RowNode(RowSource origin) {
        this.origin = origin;
    }

    public RowSource getOrigin() {
        return origin;
    }

    /** The values by column, in the order they were set. */
    public Map<ColumnRef, StageNode> getDependencies() {
        return dependencies;
    }

    /** Sets the column's value and returns it. */
    public StageNode put(ColumnRef column, Object value) {
        StageNode node = new StageNode(column, this, value);
        dependencies.put(column, node);
        return node;
    }

    /** Sets a foreign key column to the key value of another row. */
    public void link(ForeignColumnRef column, StageNode key) {
        dependencies.put(column, key);
    }
}
