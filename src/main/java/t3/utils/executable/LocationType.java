package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Specifies how a tool is located: {@link #BUNDLED bundled}, {@link #ON_PATH on the path}
 * or {@link #USER_SPECIFIED user-specified}.
 */
public enum LocationType {
    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified");

    private final String propertiesKey;

    LocationType(String key) {
        // Every constant needs a key, because fromPropertiesKey matches on it and getSignature
        // writes it.
        propertiesKey = Objects.requireNonNull(key);
    }

    public String getPropertiesKey() {
        return propertiesKey;
    }

    /**
     * @return null if the specified key is null or empty or if no matching {@link t3.utils.executable.LocationType} is found
     */
    public static LocationType fromPropertiesKey(String key) {
        // Matching is exact and case-sensitive, for example "Bundled" returns null.
        if (Strings.isNullOrEmpty(key)) {
            return null;
        }
        for (LocationType locationType : values()) {
            if (locationType.propertiesKey.equals(key)) {
                return locationType;
            }
        }
        return null;
    }
}
