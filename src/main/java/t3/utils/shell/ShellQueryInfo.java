/*
 * Holds a parsed find query for one database and collection: filter, projection, sort, skip and
 * limit are fixed at construction, while cursor options are filled in later by applyOptions. Each
 * option stays null until its key appears, and the getters wrap it in Optional so callers can
 * apply only the options that were given.
 */
package t3.utils.shell;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import t3.utils.CollationException;
import t3.utils.DocumentConverter;

public class ShellQueryInfo extends CommandBody {

    private final Document query;
    private final Document fields;
    private final Document sort;
    private final int skip;

    private final int limit;

    private Long maxTimeMS;
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;

    private Integer batchSize;

    private Collation collation;

    private BsonValue hint;

    private Bson max;

    private Bson min;

    private Boolean returnKey;

    private Boolean showRecordId;

    /**
     * Package-private, so instances are built only by code in this package.
     */
    ShellQueryInfo(String database, String collection, Document query, Document fields, Document sort, int skip, int limit) {
        super(database, collection);
        this.query = query;
        this.fields = fields;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public Document getQuery() {
        return query;
    }

    public Document getFields() {
        return fields;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Only keys present in the document are copied; absent ones keep their current value, so two
     * calls merge both option sets, with the later call winning on shared keys.
     */
    public void applyOptions(Document options) throws CollationException {
        if (options.containsKey("maxTimeMS")) {
            // Numeric options are read as doubles and rounded, e.g. maxTimeMS 1500.6 gives 1501
            // and batchSize 10.5 gives 11.
            this.maxTimeMS = Math.round(options.getDouble("maxTimeMS"));
        }
        if (options.containsKey("noCursorTimeout")) {
            this.noCursorTimeout = options.getBoolean("noCursorTimeout");
        }
        if (options.containsKey("allowPartialResults")) {
            this.allowPartialResults = options.getBoolean("allowPartialResults");
        }
        if (options.containsKey("batchSize")) {
            this.batchSize = (int)Math.round(options.getDouble("batchSize"));
        }
        if (options.containsKey("collation")) {
            // If the collation cannot be converted a CollationException stops the method, leaving
            // options read before it set and those after it untouched by this call.
            this.collation = DocumentConverter.toCollation((Document) options.get("collation"));
        }
        if (options.containsKey("hint")) {
            // An empty result leaves the hint null.
            this.hint = DocumentConverter.getHint(options).orElse(null);
        }
        if (options.containsKey("max")) {
            // max and min are cast to Document, so they must be embedded documents.
            this.max = (Document) options.get("max");
        }
        if (options.containsKey("min")) {
            this.min = (Document) options.get("min");
        }
        if (options.containsKey("returnKey")) {
            this.returnKey = options.getBoolean("returnKey");
        }
        if (options.containsKey("showRecordId")) {
            this.showRecordId = options.getBoolean("showRecordId");
        }
    }

    /**
     * Each Optional getter is empty until applyOptions has seen the matching key.
     */
    public Optional<Long> getMaxTimeMS() {
        return Optional.ofNullable(maxTimeMS);
    }

    public Optional<Boolean> getNoCursorTimeout() {
        return Optional.ofNullable(noCursorTimeout);
    }

    public Optional<Boolean> getAllowPartialResults() {
        return Optional.ofNullable(allowPartialResults);
    }

    public Optional<Integer> getBatchSize() {
        return Optional.ofNullable(batchSize);
    }

    public Optional<Collation> getCollation() {
        return Optional.ofNullable(collation);
    }

    public Optional<BsonValue> getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional<Bson> getMax() {
        return Optional.ofNullable(max);
    }

    public Optional<Bson> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Boolean> getReturnKey() {
        return Optional.ofNullable(returnKey);
    }

    public Optional<Boolean> getShowRecordId() {
        return Optional.ofNullable(showRecordId);
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabaseName() + '\'' +
                ", collection='" + getCollectionName() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                ", maxTimeMS=" + maxTimeMS +
                ", noCursorTimeout=" + noCursorTimeout +
                ", allowPartialResults=" + allowPartialResults +
                ", batchSize=" + batchSize +
                ", collation=" + collation +
                ", hint=" + hint +
                ", max=" + max +
                ", min=" + min +
                ", returnKey=" + returnKey +
                ", showRecordId=" + showRecordId +
                '}';
    }
}
