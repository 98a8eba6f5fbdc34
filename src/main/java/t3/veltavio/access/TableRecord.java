package t3.veltavio.access;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** A table as the database's metadata lists it. */
public class TableRecord {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;

    public TableRecord(String catalog, String schema, String name, String type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /** "TABLE", "VIEW"... as the driver names it. */
    public String getType() {
        return type;
    }

    /** The words a table search matches: catalog, schema and table name, those that are set. */
    public List<String> getSearchTerms() {
        return Stream.of(catalog, schema, name).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
