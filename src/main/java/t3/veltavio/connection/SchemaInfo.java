package t3.veltavio.connection;

/**
 * A schema of a SQL server, with the catalog it belongs to (null where the server has none).
 */
public class SchemaInfo {

    private final String catalog;
    private final String name;

    public SchemaInfo(String catalog, String name) {
        this.catalog = catalog;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getName() {
        return name;
    }
}
