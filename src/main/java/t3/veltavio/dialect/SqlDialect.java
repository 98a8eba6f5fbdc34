package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

import app.utils.ssh.SshTunnelFactory;
import app.veltavio.DriverJarLoader;
import app.veltavio.JdbcDriver;
import app.veltavio.SqlFormat;
import app.veltavio.builder.StatementBuilder;
import app.veltavio.cell.ColumnNode;
import t3.veltavio.access.Database;
import t3.veltavio.connection.SqlConnection;

/**
 * How to reach and talk to one kind of SQL server: the JDBC URL and properties, the statement
 * builder of its SQL flavour, and how its date/time values are read. A dialect object serves one
 * saved connection ({@link #connect}).
 */
public abstract class SqlDialect implements Database {

    protected final SqlFormat format;
    private final PropertyFormat instants = new InstantConverter();
    private SqlConnection settings;

    protected SqlDialect(SqlFormat format) {
        this.format = format;
    }

    /** The dialect of the connection's SQL flavour. */
    public static SqlDialect forFormat(SqlFormat format) {
        switch (format) {
            case POSTGRE:
                return PostgreSqlDialect.createPostgres();
            case POSTGRE_9_2:
                return PostgreSqlDialect.createPostgres92();
            case MSSQL:
                return SqlServerDialect.createMssql();
            case MSSQL_2016:
                return SqlServerDialect.createMssql2016();
            case DB2:
                return Db2Dialect.create();
            case ORACLE:
            case ORACLE_12C:
            case ORACLE_12_2C_PLUS:
                return new JdbcUrlDialect(format, "jdbc:oracle:thin:@//%s:%d/%s");
            case SYBASE:
                return new JdbcUrlDialect(format, "jdbc:sybase:Tds:%s:%d/%s");
            default:
                return new JdbcUrlDialect(format, "jdbc:mariadb://%s:%d/%s");
        }
    }

    public SqlFormat getFormat() {
        return format;
    }

    /** The saved connection this dialect connects to. */
    protected SqlConnection getSettings() {
        return settings;
    }

    /**
     * Opens a session on the server of settings, through its SSH tunnel when it has one. The
     * caller closes the session.
     */
    public ComparisonSorter connect(SqlConnection settings) throws Exception {
        this.settings = settings;
        return openConnection();
    }

    public abstract StatementBuilder createStatementBuilder();

    protected abstract ComparisonSorter openConnection() throws Exception;

    /** The server's host and port, or the local end of an SSH tunnel to them. */
    protected Endpoint openEndpoint() throws Exception {
        String host = settings.getHost();
        int port = settings.getPort() > 0 ? settings.getPort() : getDefaultPort();
        if (settings.getSshConfig() == null) {
            return new TunnelEndpoint(this, null, host, port, settings);
        }
        return new TunnelEndpoint(this, SshTunnelFactory.open(settings, host, port), host, port, settings);
    }

    /** The port the server listens on when the connection names none. */
    protected int getDefaultPort() {
        switch (format) {
            case POSTGRE:
            case POSTGRE_9_2:
                return 5432;
            case MSSQL:
            case MSSQL_2016:
                return 1433;
            case DB2:
                return 50000;
            case ORACLE:
            case ORACLE_12C:
            case ORACLE_12_2C_PLUS:
                return 1521;
            case SYBASE:
                return 5000;
            default:
                return 3306;
        }
    }

    /** Opens the JDBC connection; a driver not bundled is first loaded from the drivers folder. */
    protected Connection openJdbcConnection(String url, Properties properties) throws SQLException {
        JdbcDriver driver = jdbcDriver(format);
        if (!driver.isBundled()) {
            DriverJarLoader.getInstance().register(driver);
        }
        return DriverManager.getConnection(url, properties);
    }

    /** The JDBC driver of the flavour. */
    static JdbcDriver jdbcDriver(SqlFormat format) {
        if (format.isPostgres()) {
            return JdbcDriver.POSTGRE_DRIVER;
        } else if (format.isMSSQL()) {
            return JdbcDriver.MSSQL_DRIVER;
        } else if (format.isOracle()) {
            return JdbcDriver.ORACLE_DRIVER;
        } else if (format.isSybase()) {
            return JdbcDriver.SYBASE;
        } else if (format.isDB2()) {
            return JdbcDriver.DB2_DRIVER;
        }
        return JdbcDriver.MYSQL_DRIVER;
    }

    @Override
    public Optional readInstant(ColumnNode cell) {
        return instants.readInstant(cell);
    }
}
