/*
 * Opens connections over a jdbc:postgresql URL through an endpoint that may be tunnelled, and
 * supplies the matching statement builder. The two factory methods differ only in the SqlFormat
 * they pass to the constructor.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import app.veltavio.builder.StatementBuilder;

public class PostgreSqlDialect extends SqlDialect {

    private PostgreSqlDialect(SqlFormat formatter) {
        super(formatter);
    }
    
    /**
     * {@link SqlFormat#POSTGRE}
     */
    public static PostgreSqlDialect createPostgres() {
        return new PostgreSqlDialect(SqlFormat.POSTGRE);
    }

    /**
     * {@link SqlFormat#POSTGRE_9_2}
     */
    public static PostgreSqlDialect createPostgres92() {
        return new PostgreSqlDialect(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new app.veltavio.builder.PostgreSqlStatementBuilder(getFormat());
    }

    @Override
    protected ComparisonSorter openConnection() throws Exception {
        Properties configuration = new Properties();
        configuration.put("user", getSettings().getUser());
        configuration.put("password", getSettings().getPassword().getPassword());
        // The database goes both in this property and in the URL path. The extra properties are
        // added afterwards, so an extra entry with the same name replaces this one.
        configuration.put("database", getSettings().getDatabaseName());
        configuration.putAll(getSettings().getExtraProperties());

        Endpoint tunnelEndpoint = openEndpoint();
        Connection connection = null;

        try {
            connection = openJdbcConnection("jdbc:postgresql://"+tunnelEndpoint.getHost()+":"+tunnelEndpoint.getPort()+"/"+getSettings().getDatabaseName(), configuration);

            ComparisonSorter conn = new ComparisonSorter(this, getSettings(), connection, this::createStatementBuilder);

            // the endpoint is closed together with the connection
            return conn.onClose(tunnelEndpoint::close);
        } catch(Exception e) {
            // Closes the endpoint, which no connection has taken ownership of, then rethrows.
            tunnelEndpoint.close();
            throw e;
        }
    }
}
