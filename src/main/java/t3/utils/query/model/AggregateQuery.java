package t3.utils.query.model;

import com.mongodb.AggregationOptions;
import com.mongodb.ExplainVerbosity;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.CollationException;
import t3.utils.DocumentConverter;

/**
 * An aggregation pipeline on one collection with its options and index hint.
 */
public class AggregateQuery extends PagedQuery {
    private static final JsonWriterSettings SHELL_JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final List<Document> pipeline;
    private AggregationOptions options;
    private BsonValue hint;

    protected AggregateQuery(String databaseName, String collectionName, List<Document> pipeline, AggregationOptions options) {
        super(databaseName, collectionName);
        this.pipeline = new ArrayList<>(pipeline);
        this.options = options == null ? AggregationOptions.builder().build() : options;
    }

    public static AggregateQuery create(String databaseName, String collectionName) {
        return new AggregateQuery(databaseName, collectionName, List.of(), null);
    }

    public static AggregateQuery create(String databaseName, String collectionName, List<Document> pipeline, AggregationOptions options) {
        return new AggregateQuery(databaseName, collectionName, pipeline, options);
    }

    /**
     * Appends a stage such as {$sample: {size: 100}}.
     */
    public AggregateQuery addStage(String operator, Document specification) {
        pipeline.add(new Document(operator, specification));
        return this;
    }

    /**
     * Appends a whole stage document as given, e.g. a stage the shell redirected.
     */
    public AggregateQuery addStage(Document stage) {
        pipeline.add(stage);
        return this;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    public void setOptions(AggregationOptions options) {
        this.options = options == null ? AggregationOptions.builder().build() : options;
    }

    /**
     * Sets the collation of the options from its BSON form; null removes it.
     *
     * @throws CollationException when the document is not a valid collation
     */
    public void setCollation(BsonValue collation) throws CollationException {
        AggregationOptions.Builder builder = AggregationOptions.builder()
                .allowDiskUse(options.getAllowDiskUse())
                .batchSize(options.getBatchSize())
                .bypassDocumentValidation(options.getBypassDocumentValidation())
                .maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        if (collation != null) {
            builder.collation(DocumentConverter.toCollation(DocumentConverter.fromBsonDocument(collation.asDocument())));
        }
        options = builder.build();
    }

    /** An index name (a string) or index keys (a document); null for none. */
    public BsonValue getHintValue() {
        return hint;
    }

    public void setHint(BsonValue hint) {
        this.hint = hint;
    }

    /** An aggregation has no limit of its own; a $limit stage limits it. */
    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    protected MongoCursor<Document> open(MongoCollection<Document> collection) {
        return aggregate(collection).iterator();
    }

    /** The server's explain of this pipeline (its stages), at the given verbosity. */
    @Override
    public Document explain(ExplainVerbosity verbosity) {
        return aggregate(collection()).explain(verbosity);
    }

    /** The aggregation with everything the query defines, not yet run. */
    private AggregateIterable<Document> aggregate(MongoCollection<Document> collection) {
        AggregateIterable<Document> aggregate = collection.aggregate(pipeline);
        if (options.getAllowDiskUse() != null) {
            aggregate.allowDiskUse(options.getAllowDiskUse());
        }
        if (options.getBypassDocumentValidation() != null) {
            aggregate.bypassDocumentValidation(options.getBypassDocumentValidation());
        }
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            aggregate.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        }
        if (options.getCollation() != null) {
            aggregate.collation(options.getCollation());
        }
        if (hint instanceof BsonString) {
            aggregate.hintString(((BsonString) hint).getValue());
        } else if (hint instanceof BsonDocument) {
            aggregate.hint((BsonDocument) hint);
        }
        int batchSize = getBatchSize() > 0 ? getBatchSize() : options.getBatchSize() == null ? 0 : options.getBatchSize();
        if (batchSize > 0) {
            aggregate.batchSize(batchSize);
        }
        return aggregate;
    }

    @Override
    public String getScript() {
        return "db.getCollection(\"" + getCollectionName() + "\").aggregate(["
                + pipeline.stream().map(stage -> stage.toJson(SHELL_JSON)).collect(Collectors.joining(", ")) + "])";
    }

    @Override
    public String toString() {
        return getDatabaseName() + "." + getScript();
    }
}
