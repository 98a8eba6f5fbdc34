package t3.utils.environment;

/**
 * How the installation runs. An offline installation (JVM option -Deldanex.offline=true) makes
 * no calls to online services.
 */
public final class Environment {

    static final String OFFLINE = "eldanex.offline";

    private Environment() {
    }

    public static boolean isOffline() {
        return Boolean.getBoolean(OFFLINE);
    }
}
