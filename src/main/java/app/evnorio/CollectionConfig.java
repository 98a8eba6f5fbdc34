/*
 * Holds one side of a comparison: a saved connection id, a database and collection name, plus a
 * mutable filter query and projection, both JSON text. Persistence goes through flat maps. toMap
 * writes every key, and fromMap reads them back, requiring four keys and defaulting the two query
 * strings to "{}". copy round-trips through that pair. fromVersionedMap reads maps that carry no
 * connection id, takes the id as a parameter and accepts only one VERSION value. equals and
 * hashCode use the id, database, collection and filter, and registerConverters sets the XStream
 * field aliases.
 */
package app.evnorio;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionStore;
import t3.utils.properties.ConnectionPanel;

/**
 * Contains the identifying data for a collection plus the user-configured query filter.
 */
public class CollectionConfig {
    public static final String kL = "{}";
    public static final String kM = "{}";
    private static final String kN = "6";

    /** Static config/identifier. */
    private final UUID connectionId;

    /** For information purposes only. */
    private final String connectionName;

    // The field names below are referenced by name in the XStream aliases.

    /** Static config/identifier: the database name. */
    private final String fU;

    /** Static config/identifier: the collection name. */
    private final String fV;

    /** The user-defined filter query. */
    private String kP;

    /** Json of fields we want to include or exclude. */
    private String kQ;

    //region =========  constructors & copy
    public CollectionConfig(UUID connectionId, String databaseName, String collectionName, String filterQuery, String projectionFields) {
        // No argument is checked here. The filter and projection are stored as given, so a null
        // projection stays null, unlike after setProjectionFields.
        this.connectionId = connectionId;
        this.fU = databaseName;
        this.fV = collectionName;
        this.kP = filterQuery;
        this.kQ = projectionFields;

        // The name is looked up once here, among the saved connections; if the connection is later
        // renamed or removed this value stays as it was.
        Connection connection = connectionId == null ? null : ConnectionStore.getDefault().find(connectionId).orElse(null);
        if (connection != null) {
            connectionName = connection.getName();
        } else {
            connectionName = "Connection not found";
        }
    }

    /**
     * The copy gets a fresh connection-name lookup instead of this instance's name. A null filter
     * or projection stays null, because toMap always writes both keys and fromMap defaults only
     * absent keys, not null values.
     */
    public CollectionConfig copy() {
        return fromMap(toMap());
    }

    // endregion

    //region =========  configuration persistence
    public static CollectionConfig fromMap(Map map) throws IllegalStateException {
        // If any required key is reported missing, loading stops with IllegalStateException before
        // any value is cast.
        Set missing = ConnectionPanel.findMissingKeys(Sets.newHashSet("VERSION", "connectionId", "databaseName", "collectionName"), map);
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missing);
        }

        // The id must already be a UUID object, not its string form. Values of another type fail
        // with ClassCastException.
        UUID cid = (UUID) map.get("connectionId");
        String db = (String) map.get("databaseName");
        String col = (String) map.get("collectionName");
        // Only an absent key falls back to "{}". A key that is present with a null value gives
        // null.
        String filter = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : "{}";
        String projection = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : "{}";
        return new CollectionConfig(cid, db, col, filter, projection);
    }

    /**
     * For maps without a connectionId key, the caller supplies the id. A null id gives the
     * "Connection not found" name.
     */
    public static CollectionConfig fromVersionedMap(Map map, @Nullable UUID cid) throws IllegalStateException {
        Set missing = ConnectionPanel.findMissingKeys(Sets.newHashSet("VERSION", "databaseName", "collectionName"), map);
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missing);
        }

        Object version = map.get("VERSION");
        String db = (String) map.get("databaseName");
        String col = (String) map.get("collectionName");
        String filter = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : "{}";
        String projection = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : "{}";

        // VERSION is compared by equals on the stored object, so only the exact string "5.0.0" is
        // accepted. Any other value, including the "6" that toMap writes, raises
        // IllegalStateException.
        if (version.equals("5.0.0")) {
                return new CollectionConfig(cid, db, col, filter, projection);
            } else {
                throw new IllegalStateException("Unsupported configuration format: " + version);
        }
    }

    /**
     * LinkedHashMap keeps the keys in the order they are put. Values go in as they are, including
     * nulls and the UUID object, which fromMap casts back.
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("VERSION", "6");
        map.put("connectionId", connectionId);
        map.put("databaseName", fU);
        map.put("collectionName", fV);
        map.put("filterQuery", kP);
        map.put("projectionFields", kQ);
        return map;
    }
    //endregion

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return fU;
    }

    public String getCollectionName() {
        return fV;
    }

    public String getFilterQuery() {
        return kP;
    }

    /**
     * There is no null replacement here. The filter takes part in equals and hashCode, so changing
     * it on an instance held in a HashSet or used as a map key leaves it under the wrong hash.
     */
    public void setFilterQuery(String filterQuery) {
        this.kP = filterQuery;
    }

    public String getProjectionFields() {
        return kQ;
    }

    public void setProjectionFields(String projectionFields) {
        // A null projection becomes "{}", an empty JSON object.
        if (projectionFields == null) {
            projectionFields = "{}";
        }
        this.kQ = projectionFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionConfig that = (CollectionConfig) o;
        // kQ is not compared: configs differing only in projection are equal, and hashCode leaves
        // it out as well.
        if (!Objects.equals(connectionId, that.connectionId)) return false;
        if (!Objects.equals(fV, that.fV)) return false;
        if (!Objects.equals(fU, that.fU)) return false;
        if (!Objects.equals(kP, that.kP)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so configs that are equal always hash alike.
        return Objects.hash(connectionId, fU, fV, kP);
    }

    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", connectionName='" + connectionName + '\'' +
                ", databaseName='" + fU + '\'' +
                ", collectionName='" + fV + '\'' +
                ", filterQuery='" + kP + '\'' +
                '}';
    }

    /**
     * Each alias is resolved with getDeclaredField. If a field is missing, NoSuchFieldException is
     * logged, and the aliases after it in this block are never registered.
     */
    public static void registerConverters(XStream xs) {
        try {
            xs.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kL").getName());
            xs.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kM").getName());
            xs.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kN").getName());
            xs.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("fU").getName());
            xs.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("fV").getName());
            xs.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kP").getName());
            xs.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kQ").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
