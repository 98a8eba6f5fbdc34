/*
 * Opens connections over a jdbc:db2 URL through an endpoint that may be tunnelled, and supplies
 * the matching statement builder. openConnection builds the driver properties, opens the endpoint,
 * and connects. It then ties the endpoint's lifetime to the returned connection.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import app.veltavio.builder.StatementBuilder;

public class Db2Dialect extends SqlDialect {
    
    private Db2Dialect(SqlFormat formatter) {
        super(formatter);
    }

    /**
     * {@link SqlFormat#DB2}
     */
    public static Db2Dialect create() {
        return new Db2Dialect(SqlFormat.DB2);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new app.veltavio.builder.Db2StatementBuilder(getFormat());
    }

    @Override
    protected ComparisonSorter openConnection() throws Exception {
        Properties configuration = new Properties();
        configuration.put("user", getSettings().getUser());
        configuration.put("password", getSettings().getPassword().getPassword());
        configuration.putAll(getSettings().getExtraProperties());
        // defaults
        configuration.put("progressiveStreaming", "2");
        configuration.put("fullyMaterializeLobData", "true");

        Endpoint tunnelEndpoint = openEndpoint();

        String database = getSettings().getDatabaseName();

        Connection connection = null;
        try {
            connection = openJdbcConnection("jdbc:db2://"+tunnelEndpoint.getHost()+":"+tunnelEndpoint.getPort()+"/"+database, configuration);

            ComparisonSorter conn = new ComparisonSorter(this, getSettings(), connection, this::createStatementBuilder);

            return conn.onClose(tunnelEndpoint::close);
        } catch(Exception e) {
            // The endpoint is closed here because no connection owns it yet.
            tunnelEndpoint.close();
            throw e;
        }
    }
}
