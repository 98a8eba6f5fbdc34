package t3.utils.sqlexport.mongomappings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.ForeignColumnRef;
import t3.utils.sqlexport.model.ResourceType;
import t3.utils.sqlexport.model.RowMapping;
import t3.utils.sqlexport.model.RowNode;
import t3.utils.sqlexport.model.SchemaConfiguration;
import t3.utils.sqlexport.model.StageNode;
import t3.utils.sqlexport.schema.SqlObjectName;
import t3.veltavio.tosql.SqlType;

/**
 * How one collection goes into SQL tables. The root table takes one row per document; fields of
 * embedded documents become columns named by their path (address_city); an array becomes a child
 * table with one row per element, keyed by a generated number and linked to its parent's row by a
 * foreign key. Each document is mapped to the rows it gives every table ({@link #mapRecord}).
 */
public class CollectionMapping {

    private final ResourceType schema;
    private DropOption dropOption = DropOption.NO_DROP;
    private SqlRecordSession session;

    public CollectionMapping(ResourceType schema) {
        this.schema = schema;
    }

    /**
     * The mapping the fields of a sample document suggest: the collection's table keyed by _id
     * (or by a generated number when the sample has none), a column per field, a child table per
     * array.
     */
    public static CollectionMapping fromSample(String collectionName, Document sample, SqlExportConfig config) {
        ResourceType schema = new ResourceType(new SchemaConfiguration(config));
        SqlObjectName root = new SqlObjectName(collectionName, null, null);
        schema.addTable(root);
        if (sample.containsKey("_id")) {
            ColumnRef id = new ColumnRef("_id", root, typeOf(sample.get("_id")), "_id");
            id.setNotNull(true);
            root.addColumn(id);
            root.setPrimaryKey(id);
        } else {
            addGeneratedKey(root);
        }
        addFields(schema, root, sample, "");
        return new CollectionMapping(schema);
    }

    private static void addGeneratedKey(SqlObjectName table) {
        ColumnRef key = new ColumnRef("id", table, SqlType.INT64, null);
        key.setNotNull(true);
        table.addColumn(key);
        table.setPrimaryKey(key);
    }

    private static void addFields(ResourceType schema, SqlObjectName table, Document element, String prefix) {
        for (Map.Entry<String, Object> field : element.entrySet()) {
            String path = prefix + field.getKey();
            if (path.equals("_id") && table.getParent() == null) {
                continue;
            }
            Object value = field.getValue();
            if (value instanceof Document) {
                addFields(schema, table, (Document) value, path + ".");
            } else if (value instanceof List) {
                addChildTable(schema, table, path, (List) value);
            } else {
                table.addColumn(new ColumnRef(path.replace('.', '_'), table, typeOf(value), path));
            }
        }
    }

    private static void addChildTable(ResourceType schema, SqlObjectName parent, String path, List elements) {
        SqlObjectName child = new SqlObjectName(parent.getName() + "_" + path.replace('.', '_'), path, parent);
        schema.addTable(child);
        addGeneratedKey(child);
        ColumnRef parentKey = parent.getPrimaryKey();
        ForeignColumnRef link = new ForeignColumnRef(parent.getName() + "_" + parentKey.getName().replaceFirst("^_+", ""), child, parentKey);
        link.setNotNull(true);
        child.addColumn(link);
        Object first = elements.isEmpty() ? null : elements.get(0);
        if (first instanceof Document) {
            addFields(schema, child, (Document) first, "");
        } else {
            child.addColumn(new ColumnRef("value", child, first instanceof List ? SqlType.JSON : typeOf(first), ""));
        }
    }

    /** The SQL type a value of this kind is stored as. */
    static SqlType typeOf(Object value) {
        if (value instanceof Boolean) {
            return SqlType.BOOL;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return SqlType.INT32;
        }
        if (value instanceof Long) {
            return SqlType.INT64;
        }
        if (value instanceof Double || value instanceof Float) {
            return SqlType.DOUBLE;
        }
        if (value instanceof Decimal128 || value instanceof BigDecimal) {
            return SqlType.DECIMAL;
        }
        if (value instanceof Date) {
            return SqlType.TIMESTAMP;
        }
        if (value instanceof Binary || value instanceof byte[]) {
            return SqlType.BYTES;
        }
        if (value instanceof Document || value instanceof List) {
            return SqlType.JSON;
        }
        return SqlType.TEXT;
    }

    public ResourceType getSqlSchema() {
        return schema;
    }

    public ResourceType getResource() {
        return schema;
    }

    public DropOption getDropOption() {
        return dropOption;
    }

    public void setDropOption(DropOption dropOption) {
        this.dropOption = dropOption;
    }

    /** The run the next documents are mapped for (its counters number the generated keys). */
    public void start(SqlRecordSession session) {
        this.session = session;
    }

    public void bindSession(SqlRecordSession session) {
        start(session);
    }

    /** Fits the names to the server's limits (see ResourceType.prepare). */
    public void prepare() {
        schema.prepare();
    }

    /** Called once the target server's limits are known: the names are fitted to them. */
    public void finishSetup() {
        schema.prepare();
    }

    public RowMapping mapDocument(SqlRecordSession session, DocumentField document) {
        return mapRecord(session, document);
    }

    /** The rows the document gives each table. */
    public RowMapping mapRecord(SqlRecordSession session, DocumentField document) {
        RowMapping mapping = new RowMapping();
        Document doc = DocumentConverter.toDocument(document);
        mapElement(session, mapping, schema.getRootTable(), doc, null);
        return mapping;
    }

    private void mapElement(SqlRecordSession session, RowMapping mapping, SqlObjectName table, Object element, StageNode parentKey) {
        RowNode row = mapping.sinkFor(table).addRow(element);
        StageNode key = null;
        for (ColumnRef column : table.getColumns()) {
            if (column.isForeignKey()) {
                row.link((ForeignColumnRef) column, parentKey);
            } else if (column.getFieldPath() == null) {
                StageNode generated = row.put(column, (long) session.counterFor(table).next());
                if (column == table.getPrimaryKey()) {
                    key = generated;
                }
            } else {
                StageNode value = row.put(column, convert(session, column, resolve(element, column.getFieldPath())));
                if (column == table.getPrimaryKey()) {
                    key = value;
                }
            }
        }
        for (SqlObjectName child : schema.getTables()) {
            if (child.getParent() == table) {
                Object elements = resolve(element, child.getSourcePath());
                if (elements instanceof List) {
                    for (Object item : (List) elements) {
                        mapElement(session, mapping, child, item, key);
                    }
                }
            }
        }
    }

    /** The value at the dotted path of element; "" is the element itself. */
    private static Object resolve(Object element, String path) {
        if (path.isEmpty()) {
            return element;
        }
        Object current = element;
        for (String step : path.split("\\.")) {
            if (!(current instanceof Document)) {
                return null;
            }
            current = ((Document) current).get(step);
        }
        return current;
    }

    /**
     * The value in the Java type its column is bound with. A value that does not fit the column's
     * type is written as NULL and logged.
     */
    private static Object convert(SqlRecordSession session, ColumnRef column, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (column.getType()) {
                case INT32:
                    return ((Number) value).intValue();
                case INT64:
                    return ((Number) value).longValue();
                case DOUBLE:
                    return ((Number) value).doubleValue();
                case DECIMAL:
                    return value instanceof Decimal128 ? ((Decimal128) value).bigDecimalValue() : new BigDecimal(value.toString());
                case BOOL:
                    return (Boolean) value;
                case TIMESTAMP:
                    return (Date) value;
                case BYTES:
                    return value instanceof Binary ? ((Binary) value).getData() : (byte[]) value;
                case JSON:
                    return toJson(value);
                default:
                    if (value instanceof ObjectId) {
                        return ((ObjectId) value).toHexString();
                    }
                    return value instanceof Document || value instanceof List ? toJson(value) : value.toString();
            }
        } catch (ClassCastException | NumberFormatException e) {
            session.getLog().addMessage("The value " + value + " does not fit column " + column.getLabel() + " (" + column.getType() + "); NULL written");
            return null;
        }
    }

    private static String toJson(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson();
        }
        String wrapped = new Document("v", value).toJson();
        // {"v": [...]} -> [...]
        return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.length() - 1).trim();
    }
}
