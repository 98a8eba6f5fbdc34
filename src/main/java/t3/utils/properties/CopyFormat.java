package t3.utils.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Compares two settings states key by key.
 */
final class CopyFormat {

    private CopyFormat() {
    }

    /**
     * @return the top-level keys that were added, removed or changed between before and after, in
     * key order.
     */
    static List<String> compare(AppSettings before, AppSettings after) {
        Map<?, ?> oldValues = before.toMap();
        Map<?, ?> newValues = after.toMap();
        TreeSet<String> keys = new TreeSet<>();
        oldValues.keySet().forEach(k -> keys.add(String.valueOf(k)));
        newValues.keySet().forEach(k -> keys.add(String.valueOf(k)));
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!Objects.deepEquals(oldValues.get(key), newValues.get(key))) {
                changed.add(key);
            }
        }
        return changed;
    }
}
