package t3.utils.platform;

import t3.common.license.version.VersionInfo;

/**
 * How this run of the program was started: a development build, a test run, or with network
 * access switched off (JVM options -Deldanex.network.disabled=true and -Deldanex.testMode=true).
 */
public final class Platform {

    private Platform() {
    }

    /**
     * Outside services are not contacted at all when set.
     */
    public static boolean isNetworkDisabled() {
        return Boolean.getBoolean("eldanex.network.disabled");
    }

    public static boolean isDevelopmentMode() {
        return VersionInfo.current().isDevelopmentVersion();
    }

    /**
     * Automated test runs do not look for updates.
     */
    public static boolean isTestMode() {
        return Boolean.getBoolean("eldanex.testMode");
    }

    public static boolean isMac() {
        return t3.utils.Platform.isMac();
    }

    /**
     * The database platform the product is for, shown in the window title.
     */
    public static String getDisplayName() {
        return "MongoDB";
    }
}
