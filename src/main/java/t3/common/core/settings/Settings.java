package t3.common.core.settings;

/**
 * Whether SQL imports write in batches; on unless -Deldanex.batchedImport=false is given, which
 * helps to find the row a database rejects.
 */
public final class Settings {

    private Settings() {
    }

    public static boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("eldanex.batchedImport", "true"));
    }
}
