package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One collection of a BSON dump and the name it is restored as: the database and collection in
 * the dump, and the database and collection it goes into. The restore shows one progress row per
 * target.
 */
public class FormatOption {

    private final String sourceDatabase;
    private final String sourceCollection;
    private final String database;
    private final String collection;

    public FormatOption(String sourceDatabase, String sourceCollection, String database, String collection) {
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.database = database;
        this.collection = collection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    /** The database the collection is restored into. */
    public String getDatabase() {
        return database;
    }

    /** The name the collection is restored as. */
    public String getCollection() {
        return collection;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("targetDatabase", database);
        map.put("targetCollection", collection);
        return map;
    }

    public static FormatOption fromMap(Map map) {
        return new FormatOption((String) map.get("sourceDatabase"), (String) map.get("sourceCollection"),
                (String) map.get("targetDatabase"), (String) map.get("targetCollection"));
    }

    @Override
    public String toString() {
        return sourceDatabase + "." + sourceCollection + " \u2192 " + database + "." + collection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FormatOption that = (FormatOption) o;
        return Objects.equals(sourceDatabase, that.sourceDatabase) && Objects.equals(sourceCollection, that.sourceCollection)
                && Objects.equals(database, that.database) && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceDatabase, sourceCollection, database, collection);
    }
}
