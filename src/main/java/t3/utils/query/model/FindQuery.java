package t3.utils.query.model;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.connman.Connection2;
import t3.utils.CollationException;
import t3.utils.DocumentConverter;

/**
 * A find on one collection: filter, projection, sort, skip, limit (kept by the paged query it
 * extends) and the further options of the find command. A skip or limit of 0 means none; a null
 * or empty projection or sort means none.
 */
public class FindQuery extends PagedQuery {
    private static final JsonWriterSettings SHELL_JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private BsonValue hint;
    private String comment;
    private boolean allowDiskUse;
    private long maxTimeMs;
    /** Options the shell's find can carry; null leaves the server's default. */
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;
    private Boolean returnKey;
    private Boolean showRecordId;
    private Bson max;
    private Bson min;
    private Set<Object> usedNames = Collections.emptySet();

    protected FindQuery(String databaseName, String collectionName) {
        super(databaseName, collectionName);
    }

    public static FindQuery create(String databaseName, String collectionName) {
        return new FindQuery(databaseName, collectionName);
    }

    public static FindQuery create(Connection2 connection, String databaseName, String collectionName) {
        FindQuery query = new FindQuery(databaseName, collectionName);
        query.setConnection(connection);
        return query;
    }

    /** Same as {@link #create(Connection2, String, String)}. */
    public static FindQuery of(Connection2 connection, String databaseName, String collectionName) {
        return create(connection, databaseName, collectionName);
    }

    /**
     * Builds the query from the calls of a shell query chain, e.g. find(filter, projection),
     * sort, skip, limit, hint, collation, comment, allowDiskUse and maxTimeMS. Calls that do not
     * change what is found, such as pretty(), are left out.
     *
     * @param usedNames the variable names the arguments referred to
     * @throws IllegalArgumentException when a collation argument is not a valid collation
     */
    public static FindQuery build(String databaseName, String collectionName, QueryBuilder builder, Set<?> usedNames) {
        FindQuery query = new FindQuery(databaseName, collectionName);
        query.usedNames = new HashSet<>(usedNames);
        for (MethodCall call : builder.getCalls()) {
            Object first = call.getArgument(0);
            switch (call.getName()) {
                case "find":
                    query.filter = first instanceof Document ? (Document) first : new Document();
                    query.projection = call.getArgument(1) instanceof Document ? (Document) call.getArgument(1) : null;
                    break;
                case "projection":
                    query.projection = first instanceof Document ? (Document) first : null;
                    break;
                case "sort":
                    query.sort = first instanceof Document ? (Document) first : null;
                    break;
                case "skip":
                    query.skip = first instanceof Number ? ((Number) first).intValue() : 0;
                    break;
                case "limit":
                    query.limit = first instanceof Number ? Math.abs(((Number) first).intValue()) : 0;
                    break;
                case "hint":
                    query.hint = first instanceof Document ? DocumentConverter.toBsonValue((Document) first)
                            : first instanceof String ? new BsonString((String) first) : null;
                    break;
                case "collation":
                    if (first instanceof Document) {
                        try {
                            query.collation = DocumentConverter.toCollation((Document) first);
                        } catch (CollationException e) {
                            throw new IllegalArgumentException(e.getMessage(), e);
                        }
                    }
                    break;
                case "comment":
                    query.comment = first == null ? null : first.toString();
                    break;
                case "allowDiskUse":
                    query.allowDiskUse = !(first instanceof Boolean) || (Boolean) first;
                    break;
                case "maxTimeMS":
                    query.maxTimeMs = first instanceof Number ? ((Number) first).longValue() : 0;
                    break;
                case "batchSize":
                    query.setBatchSize(first instanceof Number ? ((Number) first).intValue() : 0);
                    break;
                default:
                    break;
            }
        }
        return query;
    }

    // =================================================
    // == Filter and projection
    // =================================================

    /** Same as {@link #getFilter()}. */
    public Document getQuery() {
        return filter;
    }

    public Bson getBsonFilter() {
        return DocumentConverter.toBsonValue(filter);
    }

    /** The filter as JSON text, as the query bar shows it. */
    public String getQueryText() {
        return filter.toJson(SHELL_JSON);
    }

    /**
     * Sets the filter from JSON text; blank text is the empty filter.
     *
     * @throws org.bson.json.JsonParseException when the text is not a JSON document
     */
    public void setFilter(String filterJson) {
        setFilter(StringUtils.isBlank(filterJson) ? new Document() : Document.parse(filterJson));
    }

    /**
     * Sets filter and projection from JSON text; a blank projection means all fields.
     */
    public void setFilter(String filterJson, String projectionJson) {
        setFilter(filterJson);
        setProjection(StringUtils.isBlank(projectionJson) ? null : Document.parse(projectionJson));
    }

    public FindQuery withFilter(Document filter, Document projection) {
        setFilter(filter);
        setProjection(projection);
        return this;
    }

    public boolean hasProjection() {
        return projection != null && !projection.isEmpty();
    }

    public FindQuery projection(Document projection) {
        setProjection(projection);
        return this;
    }

    public FindQuery projection(BsonValue projection) {
        setProjection(projection == null ? null : DocumentConverter.fromBsonDocument(projection.asDocument()));
        return this;
    }

    // =================================================
    // == Sort, skip, limit
    // =================================================

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    public FindQuery sort(Document sort) {
        setSort(sort);
        return this;
    }

    /** Same as {@link #sort(Document)}. */
    public FindQuery withSort(Document sort) {
        return sort(sort);
    }

    public FindQuery withSkip(int skip) {
        setSkip(skip);
        return this;
    }

    public FindQuery limit(int limit) {
        setLimit(limit);
        return this;
    }

    /** Same as {@link #limit(int)}. */
    public FindQuery withLimit(int limit) {
        return limit(limit);
    }

    // =================================================
    // == Options
    // =================================================

    /** An index name (a string) or index keys (a document). */
    public Optional<BsonValue> getHint() {
        return Optional.ofNullable(hint);
    }

    public FindQuery withHint(BsonValue hint) {
        this.hint = hint;
        return this;
    }

    public Collation getCollation() {
        return collation;
    }

    public FindQuery withCollation(Collation collation) {
        setCollation(collation);
        return this;
    }

    public String getComment() {
        return comment;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUse;
    }

    /** Same as {@link #isAllowDiskUse()}. */
    public boolean allowsDiskUse() {
        return allowDiskUse;
    }

    public FindQuery withAllowDiskUse(boolean allowDiskUse) {
        this.allowDiskUse = allowDiskUse;
        return this;
    }

    /** The time the server may spend on the query; 0 for no limit. */
    public FindQuery maxTimeMs(long maxTimeMs) {
        this.maxTimeMs = maxTimeMs;
        return this;
    }

    /** Whether the server keeps an idle cursor open instead of timing it out. */
    public void setNoCursorTimeout(Boolean noCursorTimeout) {
        this.noCursorTimeout = noCursorTimeout;
    }

    /** Whether a sharded cluster answers with the shards it can reach when some are down. */
    public void setAllowPartialResults(Boolean allowPartialResults) {
        this.allowPartialResults = allowPartialResults;
    }

    /** Whether only the index keys of the matched documents are returned. */
    public void setReturnKey(Boolean returnKey) {
        this.returnKey = returnKey;
    }

    /** Whether each document gets its record id in a $recordId field. */
    public void setShowRecordId(Boolean showRecordId) {
        this.showRecordId = showRecordId;
    }

    /** The exclusive upper bound of the index keys scanned (used with a hint). */
    public void setMax(Bson max) {
        this.max = max;
    }

    /** The inclusive lower bound of the index keys scanned (used with a hint). */
    public void setMin(Bson min) {
        this.min = min;
    }

    /** The variable names the query's arguments referred to when it was parsed from a script. */
    public Set<Object> getUsedNames() {
        return usedNames;
    }

    // =================================================
    // == Running
    // =================================================

    @Override
    protected MongoCursor<Document> open(MongoCollection<Document> collection) {
        FindIterable<Document> find = collection.find(filter);
        if (hasProjection()) {
            find.projection(projection);
        }
        if (hasSort()) {
            find.sort(sort);
        }
        if (skip > 0) {
            find.skip(skip);
        }
        if (limit > 0) {
            find.limit(limit);
        }
        if (hint instanceof BsonString) {
            find.hintString(((BsonString) hint).getValue());
        } else if (hint instanceof BsonDocument) {
            find.hint((BsonDocument) hint);
        }
        if (collation != null) {
            find.collation(collation);
        }
        if (comment != null) {
            find.comment(comment);
        }
        if (allowDiskUse) {
            find.allowDiskUse(true);
        }
        if (maxTimeMs > 0) {
            find.maxTime(maxTimeMs, TimeUnit.MILLISECONDS);
        }
        if (getBatchSize() > 0) {
            find.batchSize(getBatchSize());
        }
        if (noCursorTimeout != null) {
            find.noCursorTimeout(noCursorTimeout);
        }
        if (allowPartialResults != null) {
            find.partial(allowPartialResults);
        }
        if (returnKey != null) {
            find.returnKey(returnKey);
        }
        if (showRecordId != null) {
            find.showRecordId(showRecordId);
        }
        if (max != null) {
            find.max(max);
        }
        if (min != null) {
            find.min(min);
        }
        return find.iterator();
    }

    @Override
    public String getScript() {
        StringBuilder script = new StringBuilder("db.getCollection(\"").append(getCollectionName()).append("\").find(")
                .append(filter.toJson(SHELL_JSON));
        if (hasProjection()) {
            script.append(", ").append(projection.toJson(SHELL_JSON));
        }
        script.append(")");
        if (hasSort()) {
            script.append(".sort(").append(sort.toJson(SHELL_JSON)).append(")");
        }
        if (skip > 0) {
            script.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            script.append(".limit(").append(limit).append(")");
        }
        return script.toString();
    }

    /** A short description for logs. */
    public String describe() {
        return getDatabaseName() + "." + getScript();
    }

    @Override
    public String toString() {
        return describe();
    }
}
