package app.util.model;

import java.util.Objects;

/**
 * A collection in a compare-and-sync connection tree. Two entries are equal when they name the
 * same collection of the same database on the same connection.
 */
public class CollectionInfo {

    private final DatabaseNode database;
    private final String name;

    public CollectionInfo(DatabaseNode database, String name) {
        this.database = database;
        this.name = name;
    }

    public DatabaseNode getDatabase() {
        return database;
    }

    public String getName() {
        return name;
    }

    /** The collection's name within its database: "database.collection". */
    public String getKey() {
        return database.getName() + "." + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollectionInfo)) {
            return false;
        }
        CollectionInfo other = (CollectionInfo) o;
        return Objects.equals(database.getConnectionId(), other.database.getConnectionId())
                && Objects.equals(getKey(), other.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(database.getConnectionId(), getKey());
    }

    @Override
    public String toString() {
        return name;
    }
}
