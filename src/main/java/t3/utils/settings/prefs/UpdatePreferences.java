package t3.utils.settings.prefs;

import t3.utils.winreg.PolicyLookup;

/**
 * Whether this user may install updates; an organisation can switch updates off by policy.
 */
public final class UpdatePreferences {
    private static final UpdatePreferences INSTANCE = new UpdatePreferences();
    static final String DISABLE_UPDATES = "DisableUpdates";

    private UpdatePreferences() {
    }

    public static UpdatePreferences getInstance() {
        return INSTANCE;
    }

    public boolean canUpdate() {
        return !Boolean.TRUE.equals(PolicyLookup.readBoolean(DISABLE_UPDATES));
    }
}
