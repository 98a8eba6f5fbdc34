package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import app.veltavio.builder.StatementBuilder;

/**
 * The servers whose driver takes host, port and database in the URL and user and password as
 * properties: MySQL and MariaDB (MariaDB driver), and Oracle and Sybase with the driver jar the
 * user adds.
 */
public class JdbcUrlDialect extends SqlDialect {

    /** "host:port/database" pattern of the driver's URL, as a format with %s, %d, %s. */
    private final String urlPattern;

    JdbcUrlDialect(SqlFormat format, String urlPattern) {
        super(format);
        this.urlPattern = urlPattern;
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder(getFormat());
    }

    @Override
    protected ComparisonSorter openConnection() throws Exception {
        Properties configuration = new Properties();
        configuration.put("user", getSettings().getUser());
        configuration.put("password", getSettings().getPassword().getPassword());
        configuration.putAll(getSettings().getExtraProperties());

        Endpoint tunnelEndpoint = openEndpoint();
        try {
            Connection connection = openJdbcConnection(String.format(urlPattern, tunnelEndpoint.getHost(), tunnelEndpoint.getPort(), getSettings().getDatabaseName()), configuration);
            return new ComparisonSorter(this, getSettings(), connection, this::createStatementBuilder).onClose(tunnelEndpoint::close);
        } catch (Exception e) {
            tunnelEndpoint.close();
            throw e;
        }
    }
}
