package t3.veltavio.connection;

import java.util.List;

import app.veltavio.SqlFormat;

/**
 * What a connected SQL server is: its flavour, and the databases the connection is limited to
 * (empty when it may see all).
 */
public class ServerInfo {

    private final SqlFormat sqlFormat;
    private final List<String> databaseNames;

    public ServerInfo(SqlFormat sqlFormat, List<String> databaseNames) {
        this.sqlFormat = sqlFormat;
        this.databaseNames = List.copyOf(databaseNames);
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public List<String> getDatabaseNames() {
        return databaseNames;
    }
}
