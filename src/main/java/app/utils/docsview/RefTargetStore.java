/*
 * Remembers which database and collection a reference points to for each connection, database,
 * collection and field path, in a settings file under the application paths. A save stores both
 * names as an XML map under an MD5 key and persists at once. A load with no stored value falls
 * back to the caller's own database and collection.
 */
package app.utils.docsview;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import t3.utils.AppPaths;
import t3.utils.XmlSerializer;
import app.utils.connman.Connection2;
import t3.utils.properties.ManagedPropertyStore;

/**
 * Persistent key-value store for reference target definitions.
 * Stores database/collection targets keyed by a hash of connection,
 * database, collection and field path.
 */
public class RefTargetStore {

    private static final String DB_KEY = "TARGET_DB";
    private static final String COLL_KEY = "TARGET_COLL";

    private ManagedPropertyStore store;

    RefTargetStore() {
        store = openStore(AppPaths.resolve("default-ref-targets.settings").toFile());
    }

    private static ManagedPropertyStore openStore(final File storeFile) {
        return ManagedPropertyStore.openFileCached(1024 * 1024, storeFile);
    }

    private static String buildKey(Connection2 connection, String database, String collection, String fieldPath) {
        // Null parts become empty and are joined with NUL separators, so database "ab" with
        // collection "c" and database "a" with collection "bc" give different text. The MD5 hex
        // string keeps the key a fixed length whatever the path length.
        String raw = Optional.ofNullable(connection).map(e -> e.getId().toString()).orElse("")
                     + "\0"
                     + Strings.nullToEmpty(database)
                     + "\0"
                     + Strings.nullToEmpty(collection)
                     + "\0"
                     + Strings.nullToEmpty(fieldPath);
        return Hashing.md5().hashString(raw, StandardCharsets.UTF_8).toString();
    }

    void saveTargets(Connection2 connection, String database, String collection, String fieldPath, String targetDb, String targetColl) {
        // Both targets are needed; if either is blank, any earlier entry stays as it was.
        if (Strings.isNullOrEmpty(targetDb) || Strings.isNullOrEmpty(targetColl)) return;
        Map<String, String> map = new HashMap<>();
        map.put(DB_KEY, targetDb);
        map.put(COLL_KEY, targetColl);
        store.put(buildKey(connection, database, collection, fieldPath), XmlSerializer.toXML(map));
        store.persist();
    }

    DbTarget loadTargets(Connection2 connection, String database, String collection, String fieldPath) {
        String key = buildKey(connection, database, collection, fieldPath);
        String value = store.get(key);
        // With nothing stored, the reference is taken to point into the same database and
        // collection.
        if (Strings.isNullOrEmpty(value)) return new DbTarget(database, collection);
        Map<String, String> map = (Map<String, String>) XmlSerializer.fromXML(value);
        // Keys missing from a stored map become empty strings rather than null.
        return new DbTarget(Strings.nullToEmpty(map.get(DB_KEY)), Strings.nullToEmpty(map.get(COLL_KEY)));
    }
}
