package t3.utils.ad.settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.properties.AppSettings;

/**
 * One group of settings in the JSON settings file. Values are stored as JSON and read back as
 * the requested type; a value the group does not hold yet falls back to what the older
 * {@link AppSettings} hold, so settings move to the new file without a migration step.
 */
public class ExportSink {

    /** The file the groups are kept in, in the settings directory. */
    static final String SETTINGS_FILE = "settings.json";

    private static Command defaultCommand;

    private final Command command;
    private final String groupKey;
    private final Gson gson = new Gson();

    public ExportSink(final String groupKey) {
        this(getDefaultCommand(), groupKey);
    }

    public ExportSink(final Command command, final String groupKey) {
        this.command = command;
        this.groupKey = groupKey;
    }

    private static synchronized Command getDefaultCommand() {
        if (defaultCommand == null) {
            defaultCommand = new JsonFileSettingsStore(AppPaths.getSettingsFile(SETTINGS_FILE));
        }
        return defaultCommand;
    }

    /**
     * @return the stored value, or null when the group does not hold one or it cannot be read as
     * the type.
     */
    public <T> T get(final String key, final Class<T> type) {
        final JsonElement element = command.getSection(groupKey).get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return gson.fromJson(element, type);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            Logger.warn(e, "Cannot read setting {0}.{1} as {2}", groupKey, key, type.getSimpleName());
            return null;
        }
    }

    /**
     * The stored value, or the fallback computed from the application's settings.
     */
    public <T> T getOrDefault(final String key, final Class<T> type, final Function<AppSettings, T> fallback) {
        final T value = get(key, type);
        return value != null ? value : fallback.apply(AppSettings.getInstance());
    }

    /** Same as {@link #getOrDefault(String, Class, Function)}. */
    public <T> T get(final String key, final Class<T> type, final Function<AppSettings, T> fallback) {
        return getOrDefault(key, type, fallback);
    }

    /**
     * Stores the value in the group and writes the group; null removes the value.
     */
    public synchronized void put(final String key, final Object value) {
        final JsonObject section = command.getSection(groupKey);
        section.add(key, gson.toJsonTree(value));
        command.putSection(groupKey, section);
    }

    /** Same as {@link #put(String, Object)}. */
    public void set(final String key, final Object value) {
        put(key, value);
    }
}
