package t3.utils.sqlexport.mongomappings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocumentField;
import app.veltavio.SqlFormat;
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

    /** The mapping of the documents themselves: the root table. */
    public MongoMapping getRootMapping() {
        return new MongoMapping("", schema.getRootTable());
    }

    /** The job's type configurations, one per flavour (see SchemaConfiguration.setRegistries). */
    public void setOptions(Map options) {
        schema.getConfiguration().setRegistries(options);
    }

    /** Fits the names of a mapping just copied or loaded (see ResourceType.prepare). */
    public void normalize() {
        schema.prepare();
    }

    /** A working copy that shares nothing with this mapping. */
    public CollectionMapping copy() {
        CollectionMapping copy = fromMap(toMap());
        copy.getSqlSchema().getConfiguration().setMappingSettings(schema.getConfiguration().getMappingSettings());
        return copy;
    }

    /**
     * The mapping as plain maps and lists, for saving with its job: the flavour, the drop option
     * and the tables in order, each with its columns (a foreign key column names the table and
     * column it references by position).
     */
    public Map toMap() {
        List<SqlObjectName> tables = schema.getTables();
        List<Map> tableMaps = new ArrayList<>();
        for (SqlObjectName table : tables) {
            Map tableMap = new HashMap();
            tableMap.put("name", table.getName());
            tableMap.put("sourcePath", table.getSourcePath());
            tableMap.put("parent", table.getParent() == null ? null : tables.indexOf(table.getParent()));
            tableMap.put("primaryKey", table.getColumns().indexOf(table.getPrimaryKey()));
            tableMap.put("foreignKeyName", table.getForeignKeyName());
            List<Map> columnMaps = new ArrayList<>();
            for (ColumnRef column : table.getColumns()) {
                Map columnMap = new HashMap();
                columnMap.put("name", column.getName());
                columnMap.put("type", column.getType().name());
                columnMap.put("fieldPath", column.getFieldPath());
                columnMap.put("notNull", column.isNotNull());
                if (column.isForeignKey()) {
                    ColumnRef referenced = ((ForeignColumnRef) column).getReferencedColumn();
                    columnMap.put("referencedTable", tables.indexOf(referenced.getTable()));
                    columnMap.put("referencedColumn", referenced.getTable().getColumns().indexOf(referenced));
                }
                columnMaps.add(columnMap);
            }
            tableMap.put("columns", columnMaps);
            tableMaps.add(tableMap);
        }
        Map map = new HashMap();
        map.put("version", 1);
        map.put("sqlFormat", schema.getConfiguration().getExportConfig().getSqlFormat().name());
        map.put("dropOption", dropOption.name());
        map.put("tables", tableMaps);
        return map;
    }

    /** The mapping toMap saved. */
    public static CollectionMapping fromMap(Map map) {
        SqlFormat format = SqlFormat.valueOf((String) map.get("sqlFormat"));
        ResourceType schema = new ResourceType(new SchemaConfiguration(new SqlExportConfig(format)));
        List<SqlObjectName> tables = new ArrayList<>();
        for (Map tableMap : (List<Map>) map.get("tables")) {
            Integer parent = (Integer) tableMap.get("parent");
            SqlObjectName table = new SqlObjectName((String) tableMap.get("name"), (String) tableMap.get("sourcePath"),
                    parent == null ? null : tables.get(parent));
            table.setForeignKeyName((String) tableMap.get("foreignKeyName"));
            for (Map columnMap : (List<Map>) tableMap.get("columns")) {
                ColumnRef column;
                if (columnMap.containsKey("referencedTable")) {
                    SqlObjectName referencedTable = tables.get((Integer) columnMap.get("referencedTable"));
                    column = new ForeignColumnRef((String) columnMap.get("name"), table,
                            referencedTable.getColumns().get((Integer) columnMap.get("referencedColumn")));
                } else {
                    column = new ColumnRef((String) columnMap.get("name"), table, SqlType.valueOf((String) columnMap.get("type")),
                            (String) columnMap.get("fieldPath"));
                }
                column.setNotNull(Boolean.TRUE.equals(columnMap.get("notNull")));
                table.addColumn(column);
            }
            int primaryKey = (Integer) tableMap.get("primaryKey");
            if (primaryKey >= 0) {
                table.setPrimaryKey(table.getColumns().get(primaryKey));
            }
            tables.add(table);
            schema.addTable(table);
        }
        CollectionMapping mapping = new CollectionMapping(schema);
        mapping.setDropOption(DropOption.valueOf((String) map.get("dropOption")));
        return mapping;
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
            column.setInvalid(true);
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
