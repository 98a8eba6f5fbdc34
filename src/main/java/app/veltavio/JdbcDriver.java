/*
 * Lists the supported JDBC drivers, each with a display name, a driver class, and whether it ships
 * with the application. Drivers that do not ship with it also carry a download page and an
 * expected jar file name. checkAvailable loads the class for bundled drivers and asks
 * DriverJarLoader about external ones.
 */
package app.veltavio;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum JdbcDriver {
    /**
     * Bundled drivers pass null for both the download page and the jar name.
     */
    MYSQL_DRIVER("MariaDB JDBC Driver", "org.mariadb.jdbc.Driver", true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", true, null, null),
    ORACLE_DRIVER("Oracle JDBC Driver", "oracle.jdbc.OracleDriver", false, "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html", "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver", "org.postgresql.Driver", true, null, null),
    SYBASE("Sybase JDBC Driver", "com.sybase.jdbc4.jdbc.SybDriver", false, "https://developers.sap.com/trials-downloads.html?search=jdbc", "jconn4.jar"),
    DB2_DRIVER("IBM DB2 JDBC Driver", "com.ibm.db2.jcc.DB2Driver", false, "https://www.ibm.com/support/pages/node/387577", "db2jcc4.jar");
    
    private final String displayName;
    private final String className;
    private final boolean isBundled;
    private final String downloadPage;
    /**
     * Not final: setJarFileName changes it on the single shared enum constant, so every user of
     * that driver sees the new name.
     */
    private String jarFileName;

    JdbcDriver(String displayName, String className, boolean isBundled, String downloadPage, String jarFileName) {
        this.displayName = displayName;
        this.className = className;
        this.isBundled = isBundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarFileName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    public boolean checkAvailable() {
        // External drivers are never checked with Class.forName here. An IOException from the
        // loader is logged and reported as unavailable.
        if(!isBundled) {
            try {
                return DriverJarLoader.getInstance().isDriverAvailable(this);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        }
        try {
            // Any Exception from loading the class, such as ClassNotFoundException, is reported as
            // unavailable.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
    }
}
