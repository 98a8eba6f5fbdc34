package t3.utils.ad.settings;

import com.google.gson.JsonObject;

/**
 * The backend of the grouped settings: reads and writes one named section (a JSON object) at a
 * time.
 */
public interface Command {
    /**
     * @return the section, or an empty object when it does not exist.
     */
    JsonObject getSection(String key);

    void putSection(String key, JsonObject group);
}
