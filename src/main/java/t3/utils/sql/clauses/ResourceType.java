/*
 * Samples documents from one collection of a Connection2 and caches the resulting field
 * information per key, while keeping a list of known keys used to check lookups. The constructor
 * and refreshKeys load that list through listKeys, whose error callback starts an asynchronous
 * fetchKeys that later overwrites the keys field. getResult and getCurrentResult both go through
 * fetchCached, which queries a key the first time it is asked for and then serves the cached
 * DocumentField. With a null connection no keys are ever loaded, so getResult always returns an
 * empty DocumentField.
 */
package t3.utils.sql.clauses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.query.model.FindQuery;
import t3.utils.completion.CompletionSource;

public class ResourceType {

	/**
	 * Upper bound on documents sampled for one key, and also the starting capacity of the batch
	 * list.
	 */
	private final int batchSize = 10;
	
    private final Connection2 connection;
    private final String      collectionName;
    /**
     * Maps a key to its DocumentField. Entries are only added, never removed, so a sampled result
     * stays until this instance is discarded.
     */
    private final Map         resultCache;
    /**
     * Stays null when the connection is null, and can be replaced later by the asynchronous fetch
     * started in a listKeys error callback.
     */
    private       List       keys;
    private       String           currentKey;

    public ResourceType(final Connection2 connection, final String collectionName,
            final String currentKey) {
        this.connection = connection;
        this.collectionName = collectionName;
        this.currentKey = currentKey;

        this.resultCache = new ConcurrentHashMap();

        if (this.connection == null) {
            return;
        }

        this.keys = connection.listKeys(collectionName, false, err -> {
            t3.utils.misc.AsyncUtils.runAsync(() ->
                    this.keys = connection.fetchKeys(collectionName, false, false));
        }, true);
    }

    public void setCurrentKey(final String key) {
        this.currentKey = key;
    }

    public List refreshKeys() {
        if (this.connection == null) {
            // Without a connection this returns the unchanged field, which is null when the
            // constructor returned early.
            return this.keys;
        }

        this.keys = this.connection.listKeys(this.collectionName, false, err -> {
            t3.utils.misc.AsyncUtils.runAsync(() ->
                    this.keys = this.connection.fetchKeys(this.collectionName, false, false));
        }, true);
        // The caller gets whatever keys holds at this moment; a later asynchronous fetch can
        // replace the field without changing the list already returned.
        return this.keys;
    }

    public DocumentField getCurrentResult() {
        return fetchCached(this.collectionName, this.currentKey);
    }

    public DocumentField getResult(final String key) {
        // A null keys list, or a key not in it, yields an empty result and no query.
        if (this.keys != null && this.keys.contains(key)) {
            return fetchCached(this.collectionName, key);
        }
        return new DocumentField();
    }

    private DocumentField fetchCached(final String name, final String key) {
        if (key == null) {
            // A null key never reaches the cache, because ConcurrentHashMap rejects null keys.
            return new DocumentField();
        }

        // Sample a few documents, newest first, and build the field info from them
        this.resultCache.computeIfAbsent(key, k -> {
            // Sort spec of _id descending; together with limit(batchSize) it reads at most 10
            // documents, all of which are passed to fromDocuments.
            final Document fields = new Document("_id", -1);
            final FindQuery finds = FindQuery.create(this.connection, name, key)
                    .sort(fields).limit(this.batchSize);

            final List<Document> batch = new ArrayList<>(this.batchSize);

            while (finds.hasNext()) {
                batch.add(finds.nextDocument());
            }

            return CompletionSource.fromDocuments(batch, true);
        });

        // computeIfAbsent runs the query only for the first request per key. If fromDocuments
        // returned null, ConcurrentHashMap would store nothing and this get would return null.
        return (DocumentField)this.resultCache.get(key);
    }

}
