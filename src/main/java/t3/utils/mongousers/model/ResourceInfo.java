package t3.utils.mongousers.model;

/**
 * What a privilege applies to: the cluster, any resource, or a database and collection (an empty
 * database or collection stands for all of them).
 */
public final class ResourceInfo {

    private final boolean cluster;
    private final boolean anyResource;
    private final String database;
    private final String collection;

    private ResourceInfo(boolean cluster, boolean anyResource, String database, String collection) {
        this.cluster = cluster;
        this.anyResource = anyResource;
        this.database = database;
        this.collection = collection;
    }

    public static ResourceInfo cluster() {
        return new ResourceInfo(true, false, null, null);
    }

    public static ResourceInfo anyResource() {
        return new ResourceInfo(false, true, null, null);
    }

    public static ResourceInfo of(String database, String collection) {
        return new ResourceInfo(false, false, database, collection);
    }

    public boolean isCluster() {
        return cluster;
    }

    public boolean isAnyResource() {
        return anyResource;
    }

    /** The database; null for the cluster and any resource. */
    public String getDatabase() {
        return database;
    }

    /** The collection; null for the cluster and any resource. */
    public String getCollection() {
        return collection;
    }
}
