package app.utils.sql.query;

import java.util.Objects;

/**
 * A name standing as a key: a field path, or an output column.
 */
public class NamePart {
    private final String name;

    public NamePart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamePart && Objects.equals(name, ((NamePart) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
