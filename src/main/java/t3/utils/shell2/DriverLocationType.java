/*
 * Names where a shell executable comes from and the string key each location is stored under, with
 * a lookup from a key back to its constant.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Objects;

public enum DriverLocationType {

    BUNDLED("bundled"), ON_PATH("on_path"), USER_SPECIFIED("user_specified");

    private final String propertiesKey;

    DriverLocationType(String propertiesKey) {

        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }

    public String getPropertiesKey() {

        return propertiesKey;
    }

    /**
     * Needs an exact, case-sensitive match; a null, empty or unknown key gives null.
     */
    public static DriverLocationType fromPropertiesKey(String key) {

        if (!Strings.isNullOrEmpty(key)) {

            for (DriverLocationType value : values()) {

                if (value.propertiesKey.equals(key)) {

                    return value;
                }
            }
        }

        return null;
    }
}
