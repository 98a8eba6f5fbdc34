package t3.eldanex.gui.index.tree;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.conversions.Bson;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.CollationException;

/**
 * One index definition as the index dialogs edit it: the key document ({field: 1, other: "text"})
 * and the options document (name, unique, sparse, TTL, collation, text and geo options...), the
 * same two parts the server's listIndexes reply and createIndexes command use. Both are kept as
 * plain documents, so copies, comparisons and the saved form are exact; the dialogs get them as
 * document fields.
 */
public class IndexModel {

    /** listIndexes entries that are not options of the index (index format version, namespace). */
    private static final List<String> NOT_OPTIONS = List.of("key", "v", "ns");

    private Document keys = new Document();
    private Document options = new Document();

    /** Fills the model from an index as listIndexes returns it (as a field tree). */
    public void load(DocumentField field) {
        fill(DocumentConverter.toDocument(field));
    }

    private void fill(Document index) {
        keys = new Document();
        options = new Document();
        if (index == null) {
            return;
        }
        for (Map.Entry<String, Object> e : index.entrySet()) {
            if ("key".equals(e.getKey())) {
                if (e.getValue() instanceof Map) {
                    keys = (Document) toDocuments(e.getValue());
                }
            } else if (!NOT_OPTIONS.contains(e.getKey())) {
                options.put(e.getKey(), toDocuments(e.getValue()));
            }
        }
    }

    /** An index from its saved form (toMap) or a listIndexes entry; null gives an empty model. */
    public static IndexModel fromMap(Map map) {
        IndexModel model = new IndexModel();
        model.fill(map == null ? null : new Document(map));
        return model;
    }

    /**
     * The index in listIndexes form: "key" plus the options, as plain maps so that it can be
     * saved (IndexConfigManager writes it with XStream).
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("key", toPlainMaps(keys));
        for (Map.Entry<String, Object> e : options.entrySet()) {
            map.put(e.getKey(), toPlainMaps(e.getValue()));
        }
        return map;
    }

    /** Nested maps become Documents, as the driver's option setters take them. */
    private static Object toDocuments(Object value) {
        if (value instanceof Map<?, ?> m) {
            Document d = new Document();
            m.forEach((k, v) -> d.put(String.valueOf(k), toDocuments(v)));
            return d;
        }
        return value;
    }

    private static Object toPlainMaps(Object value) {
        if (value instanceof Map<?, ?> m) {
            Map plain = new LinkedHashMap();
            m.forEach((k, v) -> plain.put(k, toPlainMaps(v)));
            return plain;
        }
        return value;
    }

    public IndexModel copy() {
        return fromMap(toMap());
    }

    public DocumentField getKeys() {
        return DocumentConverter.toRootField(keys);
    }

    public void setKeys(DocumentField keys) {
        Document d = DocumentConverter.toDocument(keys);
        this.keys = d != null ? d : new Document();
    }

    public DocumentField getOptions() {
        return DocumentConverter.toRootField(options);
    }

    public void setOptions(DocumentField options) {
        Document d = DocumentConverter.toDocument(options);
        this.options = d != null ? d : new Document();
    }

    /** The key field names, in key order. */
    public List getFields() {
        return new ArrayList<>(keys.keySet());
    }

    public String getName() {
        return options.getString("name");
    }

    public void setName(String name) {
        set("name", name == null || name.isEmpty() ? null : name);
    }

    public boolean isBackground() {
        return Boolean.TRUE.equals(options.get("background"));
    }

    public void setBackground(boolean background) {
        set("background", background ? Boolean.TRUE : null);
    }

    public boolean isHidden() {
        return Boolean.TRUE.equals(options.get("hidden"));
    }

    /**
     * "Clustered" for the clustered index of a clustered collection; else the special key type
     * when a key has one (text, hashed, 2dsphere, 2d, geoHaystack), "Wildcard" for a $** key,
     * and otherwise "Compound" or "Single field" by the number of keys.
     */
    public String getType() {
        if (Boolean.TRUE.equals(options.get("clustered"))) {
            return "Clustered";
        }
        for (Map.Entry<String, Object> e : keys.entrySet()) {
            if (e.getValue() instanceof String) {
                return (String) e.getValue();
            }
            if (e.getKey().endsWith("$**")) {
                return "Wildcard";
            }
        }
        return keys.size() > 1 ? "Compound" : "Single field";
    }

    /** Any other option (unique, sparse, expireAfterSeconds, collation, weights...), or null. */
    public Object getOption(String option) {
        return options.get(option);
    }

    /** Sets an option; null removes it. */
    public void setOption(String option, Object value) {
        set(option, value);
    }

    /** 2d index: the lower bound of the location range ("min"). */
    public Double getLowerBound() {
        return toDouble(options.get("min"));
    }

    public void setLowerBound(Double value) {
        set("min", value);
    }

    /** 2d index: the upper bound of the location range ("max"). */
    public Double getUpperBound() {
        return toDouble(options.get("max"));
    }

    public void setUpperBound(Double value) {
        set("max", value);
    }

    /** 2d index: geohash precision in bits ("bits"). */
    public Integer getPrecision() {
        return toInteger(options.get("bits"));
    }

    public void setPrecision(Integer value) {
        set("bits", value);
    }

    /** 2dsphere index version ("2dsphereIndexVersion"). */
    public Integer getSphereVersion() {
        return toInteger(options.get("2dsphereIndexVersion"));
    }

    public void setSphereVersion(Integer value) {
        set("2dsphereIndexVersion", value);
    }

    /** geoHaystack index: the bucket size ("bucketSize"). */
    public Double getBucketSize() {
        return toDouble(options.get("bucketSize"));
    }

    public void setBucketSize(Double value) {
        set("bucketSize", value);
    }

    /**
     * The options as the driver takes them for createIndex. Options the driver has no setter for
     * are left out.
     *
     * @throws CollationException when the collation document is not a valid collation
     */
    public IndexOptions toIndexOptions() throws CollationException {
        IndexOptions o = new IndexOptions();
        for (Map.Entry<String, Object> e : options.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "name" -> o.name((String) v);
                case "unique" -> o.unique(Boolean.TRUE.equals(v));
                case "sparse" -> o.sparse(Boolean.TRUE.equals(v));
                case "background" -> o.background(Boolean.TRUE.equals(v));
                case "hidden" -> o.hidden(Boolean.TRUE.equals(v));
                case "expireAfterSeconds" -> o.expireAfter(((Number) v).longValue(), TimeUnit.SECONDS);
                case "partialFilterExpression" -> o.partialFilterExpression((Bson) v);
                case "collation" -> o.collation(t3.utils.DocumentConverter.toCollation((Document) v));
                case "weights" -> o.weights((Bson) v);
                case "default_language" -> o.defaultLanguage((String) v);
                case "language_override" -> o.languageOverride((String) v);
                case "textIndexVersion" -> o.textVersion(toInteger(v));
                case "2dsphereIndexVersion" -> o.sphereVersion(toInteger(v));
                case "bits" -> o.bits(toInteger(v));
                case "min" -> o.min(toDouble(v));
                case "max" -> o.max(toDouble(v));
                case "wildcardProjection" -> o.wildcardProjection((Bson) v);
                case "storageEngine" -> o.storageEngine((Bson) v);
                default -> {
                }
            }
        }
        return o;
    }

    /** Same keys and options apart from the name. */
    public boolean contentEquals(IndexModel other) {
        if (other == null) {
            return false;
        }
        Document a = new Document(options);
        Document b = new Document(other.options);
        a.remove("name");
        b.remove("name");
        return keys.equals(other.keys) && a.equals(b);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IndexModel other && keys.equals(other.keys) && options.equals(other.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keys, options);
    }

    private void set(String option, Object value) {
        if (value == null) {
            options.remove(option);
        } else {
            options.put(option, value);
        }
    }

    private static Double toDouble(Object v) {
        return v instanceof Number n ? n.doubleValue() : null;
    }

    private static Integer toInteger(Object v) {
        return v instanceof Number n ? n.intValue() : null;
    }
}
