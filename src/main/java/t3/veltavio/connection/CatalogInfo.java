package t3.veltavio.connection;

/**
 * A catalog of a SQL server (a database, for MySQL/MariaDB and SQL Server).
 */
public class CatalogInfo {

    private final String name;

    public CatalogInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
