package eldanex.mongodb.app;

import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertyStore;

/**
 * Start-up choices kept in the window group of the settings: whether the connection tree should
 * come up collapsed, and whether the welcome tab has already been shown once.
 */
public final class StartupPreferences {

    static final String TREE_COLLAPSED = "startup.connectionTreeCollapsed";
    static final String WELCOME_SHOWN = "startup.welcomeShown";

    private StartupPreferences() {
    }

    public static boolean isTreeCollapsed() {
        return store().getBoolean(TREE_COLLAPSED, false);
    }

    /** Kept with the saved layout, so a synced account brings the tree state along. */
    public static void setTreeCollapsed(boolean collapsed) {
        store().putBoolean(TREE_COLLAPSED, collapsed);
    }

    public static void markWelcomeShown() {
        store().putBoolean(WELCOME_SHOWN, true);
        AppSettings.getInstance().save();
    }

    private static PropertyStore store() {
        return AppSettings.getInstance().getWindowSettings();
    }
}
