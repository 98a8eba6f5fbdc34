package t3.utils.properties;

import java.util.List;

/**
 * The settings keys the preferences pages edit; a preferences reset restores these and keeps the
 * rest.
 */
public final class PreferenceKeys {

    private PreferenceKeys() {
    }

    public static List<String> getPreferencesList() {
        return AppSettings.preferenceKeys();
    }
}
