package t3.common.core.settings;

/**
 * Whether a migration from SQL reads only the first 1000 rows of each table (SqlExporter passes
 * 1000 as the query limit, otherwise no limit); off unless -Deldanex.sqlImportSample=true is given,
 * since a migration is meant to copy every row.
 */
public final class Settings {

    private Settings() {
    }

    public static boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("eldanex.sqlImportSample", "false"));
    }
}
