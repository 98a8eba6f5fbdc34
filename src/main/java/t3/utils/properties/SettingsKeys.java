package t3.utils.properties;

import java.util.List;

/**
 * Which saved settings keys concern which feature, so listeners react only to their own changes.
 */
public final class SettingsKeys {

    private SettingsKeys() {
    }

    /**
     * @return true when switching the AI helper on or off, or its provider, is among the changes.
     */
    public static boolean affectsAiHelper(List<String> changedKeys) {
        return changedKeys.contains(AppSettings.AI_HELPER_ENABLED)
                || changedKeys.contains(AppSettings.AI_HELPER_PLUS_ENABLED)
                || changedKeys.contains(AppSettings.AI_PROVIDER);
    }
}
