package t3.utils.properties;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Checks stored configuration maps for required keys before they are read.
 */
public final class ConnectionPanel {

    private ConnectionPanel() {
    }

    /**
     * @return the required keys the map lacks, in key order; empty when all are present.
     */
    public static Set<String> findMissingKeys(Set<String> requiredKeys, Map map) {
        Set<String> missing = new TreeSet<>();
        for (String key : requiredKeys) {
            if (map == null || !map.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }

    /** Same as {@link #findMissingKeys(Set, Map)}. */
    public static Set<String> missingFields(Set<String> requiredKeys, Map map) {
        return findMissingKeys(requiredKeys, map);
    }
}
