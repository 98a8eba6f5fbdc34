/*
 * Opens connections over a jdbc:sqlserver URL through an endpoint that may be tunnelled, and
 * supplies a statement builder bound to this dialect's format. The two factories choose between
 * two SqlFormat values.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import app.veltavio.builder.StatementBuilder;

public class SqlServerDialect extends SqlDialect {

    private SqlServerDialect(SqlFormat formatter) {
        super(formatter);
    }

    /**
     * {@link SqlFormat#MSSQL}
     */
    public static SqlServerDialect createMssql() {
        return new SqlServerDialect(SqlFormat.MSSQL);
    }

    /**
     * {@link SqlFormat#MSSQL_2016}
     */
    public static SqlServerDialect createMssql2016() {
        return new SqlServerDialect(SqlFormat.MSSQL_2016);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new app.veltavio.builder.SqlServerStatementBuilder(format);
    }

    @Override
    protected ComparisonSorter openConnection() throws Exception {
        Properties configuration = new Properties();
        configuration.put("user", getSettings().getUser());
        configuration.put("password", getSettings().getPassword().getPassword());
        // The URL carries only the host and port, so this property is what selects the database.
        // The extra properties added next may override it.
        configuration.put("databaseName", getSettings().getDatabaseName());
        configuration.putAll(getSettings().getExtraProperties());

        // This is set after the extras, so when the setting is on it wins over any extra value.
        // When the setting is off, an extra entry is kept as given.
        if(getSettings().isTrustServerCertificate()) {
            configuration.put("trustServerCertificate", "true");
        }

        Endpoint tunnelEndpoint = openEndpoint();
        Connection connection = null;

        try {
            connection = openJdbcConnection("jdbc:sqlserver://"+tunnelEndpoint.getHost()+":"+tunnelEndpoint.getPort(), configuration);
            ComparisonSorter conn = new ComparisonSorter(this, getSettings(), connection, this::createStatementBuilder);

            // The endpoint closes together with the connection. On failure it is closed at once
            // and the exception is rethrown.
            return conn.onClose(tunnelEndpoint::close);
        } catch(Exception e) {
            tunnelEndpoint.close();
            throw e;
        }
    }
}
