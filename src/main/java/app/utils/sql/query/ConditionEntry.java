package app.utils.sql.query;

import java.util.Objects;

/**
 * A key of a Condition: an operator such as $and or $gt, or the name of an output column.
 */
public class ConditionEntry {
    private final String name;

    public ConditionEntry(String name) {
        this.name = name;
    }

    protected ConditionEntry() {
        this(null);
    }

    public String getName() {
        return name;
    }

    /** The key as MongoDB gets it. */
    public String key(QueryContext context) {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(getName(), ((ConditionEntry) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
