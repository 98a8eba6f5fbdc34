package t3.utils.lineage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.veltavio.MetadataException;
import app.veltavio.SqlExecutionException;
import t3.veltavio.access.MetadataConnection;
import t3.veltavio.access.TableRecord;

/**
 * What reading the lineage of a model's collections shares: the SQL database whose tables the
 * lineage refers to, the lineage sources (by GUID) that belong to it, and the warnings gathered on
 * the way. Also the lenient readers of the model's JSON the parser uses.
 */
class LineageContext {

    /** The tables of the SQL database, found by name patterns (see MetadataConnection.findTables). */
    interface TableStore {
        List<TableRecord> findTables(String catalog, String schemaPattern, String tablePattern, String[] types);
    }

    final TableStore tableStore;
    final Set<String> sourceGuids;
    final List<String> warnings = new ArrayList<>();

    /** A failure to read the database's table list ends the parse (SqlExecutionException). */
    LineageContext(MetadataConnection database, Set<String> sourceGuids) {
        this.tableStore = (catalog, schema, table, types) -> {
            try {
                return database.findTables(catalog, schema, table, types);
            } catch (MetadataException e) {
                throw new SqlExecutionException(e.getMessage(), e);
            }
        };
        this.sourceGuids = sourceGuids;
    }

    /** The name the collection's data has on the SQL side: its code, else its collection name. */
    String readSqlName(JsonObject collection) {
        return findString(collection, "code").filter(s -> !s.isEmpty()).orElse(getString(collection, "collectionName"));
    }

    /** The string value of key; "" when the object has none. */
    static String getString(JsonObject object, String key) {
        return findString(object, key).orElse("");
    }

    /** The string value of key, if object (which may be null) has one. */
    static Optional<String> findString(JsonObject object, String key) {
        if (object == null || !object.has(key)) {
            return Optional.empty();
        }
        JsonElement value = object.get(key);
        if (value.isJsonPrimitive()) {
            return Optional.of(value.getAsString());
        }
        return Optional.empty();
    }

    /**
     * The objects listed under key: the elements of an array, or the values of an object keyed by
     * name. Empty when there is nothing there.
     */
    static List<JsonObject> getObjects(JsonObject object, String key) {
        List<JsonObject> objects = new ArrayList<>();
        if (object == null || !object.has(key)) {
            return objects;
        }
        JsonElement value = object.get(key);
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    objects.add(element.getAsJsonObject());
                }
            }
        } else if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    objects.add(entry.getValue().getAsJsonObject());
                }
            }
        }
        return objects;
    }

    /** Whether the property holds fields of its own: a document, an array of them, or a collection. */
    static boolean isObjectType(JsonObject property) {
        String type = getString(property, "type");
        return type.isEmpty() || type.equals("document") || type.equals("object") || type.equals("array");
    }
}
