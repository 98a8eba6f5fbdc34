package app.utils.docsview;

/**
 * Where the documents a reference field points to are looked up: a database and a collection.
 */
public final class DbTarget {

    public final String databaseName;
    public final String collectionName;

    public DbTarget(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }
}
