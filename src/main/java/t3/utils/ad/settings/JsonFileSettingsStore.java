/*
 * Persists settings as a single JSON object file whose top-level members are named sections.
 * getSection re-reads the file under a read lock and returns one member, or an empty object.
 * putSection re-reads the file, replaces one member and rewrites the whole file under a write
 * lock.
 */
package t3.utils.ad.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.pmw.tinylog.Logger;

/**
 * A {@link Command} that writes, and reads, the settings store to/from a JSON file.
 *
 */
public class JsonFileSettingsStore implements Command {

    private final Path path;

    /**
     * serializeNulls keeps members whose value is JSON null in the written file instead of
     * dropping them.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public JsonFileSettingsStore(final Path settingsPath) {
        this.path = settingsPath;
    }

    /**
     * A missing file, a read IOException, malformed JSON or a root that is not an object is logged
     * and turned into an empty object.
     */
    private JsonObject readJson() {
        try {
            if (!Files.exists(this.path)) {
                return new JsonObject();
            }

            String json = Files.readString(this.path);
            final JsonElement element = JsonParser.parseString(json);
            return element.getAsJsonObject();
        } catch (IOException | IllegalStateException | JsonSyntaxException e) {
            Logger.error(e);

            return new JsonObject();
        }
    }

    private void writeJson(final JsonObject settings) throws IOException {
        String json = this.gson.toJson(settings);
        Files.writeString(this.path, json);
    }

    @Override
    public JsonObject getSection(final String key) {
        this.lock.readLock().lock();

        try {
            JsonObject settings = readJson();
            if (settings.has(key)) {
                return settings.get(key).getAsJsonObject();
            }

            return new JsonObject();
        } finally {
            this.lock.readLock().unlock();
        }
    }

    @Override
    public void putSection(final String key, final JsonObject group) {
        this.lock.writeLock().lock();
        try {
            // Holding the write lock across both the read and the write keeps other calls on this
            // instance from interleaving with the update. An IOException from the write is logged,
            // not thrown.
            JsonObject settings = readJson();
            settings.add(key, group);

            writeJson(settings);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            this.lock.writeLock().unlock();
        }
    }
}
