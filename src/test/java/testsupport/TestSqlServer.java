package testsupport;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.utils.ai.credentials.SecretHolder;
import t3.veltavio.connection.SqlConnection;

/**
 * The PostgreSQL server the SQL migration tests use. Nothing here names an address: the server
 * is given by the system properties (or environment variables) test.postgres.host / TEST_POSTGRES_HOST,
 * .port, .user, .password and .database; .ci/run starts one on loopback and sets them. Without
 * them the tests that need the server are skipped.
 */
public final class TestSqlServer {

    private TestSqlServer() {
    }

    private static String setting(String name) {
        String value = System.getProperty("test.postgres." + name);
        return value != null ? value : System.getenv("TEST_POSTGRES_" + name.toUpperCase());
    }

    /** A saved SQL connection to the test server; skips the calling test when none is configured. */
    public static SqlConnection postgres() {
        String host = setting("host");
        assumeTrue(host != null, "no PostgreSQL server configured (test.postgres.host)");
        SqlConnection connection = new SqlConnection();
        connection.setDialect(SqlFormat.POSTGRE);
        connection.setHost(host);
        connection.setPort(Integer.parseInt(setting("port")));
        connection.setUser(setting("user"));
        String password = setting("password");
        connection.setPassword(new SecretHolder((password == null ? "" : password).toCharArray()));
        connection.setDatabaseName(setting("database"));
        return connection;
    }

    /** A plain JDBC connection to the same server, for setting up and checking tables. */
    public static Connection jdbc(SqlConnection connection) throws SQLException {
        Properties properties = new Properties();
        properties.put("user", connection.getUser());
        properties.put("password", connection.getPassword().getPassword());
        return DriverManager.getConnection("jdbc:postgresql://" + connection.getHost() + ":" + connection.getPort() + "/" + connection.getDatabaseName(), properties);
    }
}
