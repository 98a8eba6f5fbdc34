package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/** A decorator class for {@link Driver} to provide various convenience methods. */
class WrappedDriver implements Driver {
  /**
   * Every Driver method is forwarded unchanged to this driver.
   */
  private final Driver driver;

  public WrappedDriver(final Driver driver) {
    this.driver = driver;
  }

  /**
   * Indicates whether the decorated driver is of the given {@code className}.
   *
   * @param className Fully qualified class name, such as {@code
   *     com.mysql.jdbc.driver}.
   * @return {@code true} if the driver has the given class.
   */
  public boolean hasDriverClass(final String className) {
    // Compares the exact runtime class name, so a subclass of the named driver does not match.
    return this.driver.getClass().getName().equals(className);
  }

  @Override
  public Connection connect(final String url, final Properties info) throws SQLException {
    return this.driver.connect(url, info);
  }

  @Override
  public boolean acceptsURL(final String url) throws SQLException {
    return this.driver.acceptsURL(url);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return this.driver.getPropertyInfo(url, info);
  }

  @Override
  public int getMajorVersion() {
    return this.driver.getMajorVersion();
  }

  @Override
  public int getMinorVersion() {
    return this.driver.getMinorVersion();
  }

  @Override
  public boolean jdbcCompliant() {
    return this.driver.jdbcCompliant();
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return this.driver.getParentLogger();
  }
}
