/*
 * Restores a fixed list of preference keys to the values a freshly constructed AppSettings holds,
 * leaving every other setting in place.
 */
package t3.utils.ad.migration;

import java.util.List;
import java.util.Map;

import t3.utils.properties.AppSettings;
import t3.utils.properties.PreferenceKeys;

/**
 * Utility to reset App Settings
 */
public class PreferencesReset {
    /**
     * Reset the listed preferences to their default values
     */
    public static void resetPreferences(AppSettings appSettings) {
        Map iniTree = appSettings.toMap();
        List preferencesToClean = PreferenceKeys.getPreferencesList();

        Map defaults = new AppSettings().toMap();

        for (Object obj : preferencesToClean) {
            String preferenceKey = (String) obj;
            // Map.replace only changes keys already present in the current map, so listed keys
            // missing from it are not added.
            iniTree.replace(preferenceKey, defaults.get(preferenceKey));
        }

        appSettings.applyMap(iniTree);
    }
}
