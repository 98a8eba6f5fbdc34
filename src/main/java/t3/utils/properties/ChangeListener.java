package t3.utils.properties;

import java.util.List;

/**
 * Told after the settings were saved, with the top-level keys whose values changed.
 */
@FunctionalInterface
public interface ChangeListener {
    void onPropertiesSaved(List<String> changedKeys);
}
