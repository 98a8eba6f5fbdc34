/*
 * Describes one whole MongoDB collection as an export source, identified by connection id,
 * database name and collection name, and supplies its labels, file path, stored map and queries.
 * getEntries builds a find query for an export request, optionally reading only past the last
 * value of a tracking field, and wraps it in a single MongoImporter. openCursor builds a find
 * query or a $sample aggregation for a fetch mode instead. This class only builds the queries; the
 * importers read through the connection they are given.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.config.AppConstants;
import t3.eldanex.gui.fetch.FetchMode;
import org.eclipse.jface.viewers.StyledString;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.utils.Identifiers;
import t3.utils.transfer.TextSanitizer;
import t3.utils.LicenseFeature;
import t3.utils.mongo.BsonConverter;
import t3.utils.pylo.registry.PyloField;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.bson.json.parser.JsonQueryParser;
import app.utils.connman.provider.ConnectionProvider;
import t3.utils.parsing.JsonParseException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

public class CollectionSource extends SerializableExportSource {

    private final String databaseName;
    private final String collectionName;

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId);
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    @Override
    public String getDisplayName() {
        return collectionName;
    }

    @Override
    public String getPathLabel() {
        return getConnectionName() + " > " + databaseName + " > " + collectionName;
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionName()).append(" > ").append(databaseName).append(" > ").append(collectionName);
    }

    @Override
    public String getDescription() {
        return "All documents of the specified collection";
    }

    @Override
    public String getSummary() {
        return "Collection";
    }

    /** One collection, one file. */
    @Override
    public boolean isBatched() {
        return false;
    }

    public boolean isCollectionBased() {
        return true;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** An SQL export of a collection names its table after the collection. */
    @Override
    public String getTableName() {
        return collectionName;
    }

    @Override
    public String getLabel() {
        return getPathLabel();
    }

    public String getTypeName() {
        return "Collection";
    }

    @Override
    public String getTypeLabel() {
        return "Single collection";
    }

    @Override
    public Path resolvePath(String replacement) {
        String base = Identifiers.sanitize(collectionName, replacement);
        if (StringUtils.isBlank(base)) {
            base = base.replaceAll(" ", replacement);
        }
        // Placeholder replacement runs on the raw connection name, which is sanitized only
        // afterwards, as the first path level.
        String basePath = TextSanitizer.replacePlaceholders(getConnectionName());
        String fileName = TextSanitizer.replacePlaceholders(base);
        // Builds connection/database/file. For connection Local, database shop and collection
        // orders the result is Local/shop/orders, provided sanitizing leaves those names
        // unchanged.
        return Paths.get(
                Identifiers.sanitize(basePath, replacement),
                Identifiers.sanitize(databaseName, replacement),
                fileName);
    }

    public Path resolveDirectory(String replacement) {
        return Paths.get(Identifiers.sanitize(getConnectionName(), replacement));
    }

    public boolean isExportable() {
        return true;
    }

    private FindQuery buildSelection() {
        return FindQuery.create(getDatabaseName(), getCollectionName());
    }

    @Override
    public List<Pair<String, DocumentSource>> getEntries(ExportRequest request) throws JsonParseException {
        // Starts as an unfiltered find over the whole collection; the steps below may add a
        // filter, a sort and a limit.
        FindQuery query = FindQuery.create(getDatabaseName(), getCollectionName());
        String fieldName = request.getFormat();
        PyloField settings = request.getSettings();
        // The request's format value serves here as the name of the tracking field. With metadata
        // off, or with an empty name, the query stays unfiltered and unsorted.
        if (request.isIncludeMetadata() && !Strings.isNullOrEmpty(fieldName)) {
            if (settings != null) {
                // Filters only when the saved settings name this same field and hold a value, so
                // only documents past that value are read.
                if (fieldName.equals(settings.getName()) && settings.getValue() != null) {
                    // add the last value to the filter:
                    Document filter = new Document();
                    // The value is spliced into the JSON text, so field ts with value 42 gives the
                    // filter {ts: {$gt: 42}}. The value must already be valid query JSON, or parse
                    // throws JsonParseException.
                    filter.append(fieldName, BsonConverter.toDocument(new JsonQueryParser().parse("{ $gt :" + settings.getValue() + " }", false)));
                    query.setFilter(filter.toJson(), "");
                    // Skip and limit are reset to zero, a limit MongoDB treats as none, unless the
                    // compressed branch below sets one.
                    query.setSkip(0);
                    query.setLimit(0);
                    Logger.debug("PYLO query: " + filter.toJson());
                }
            }
            // The ascending sort on the tracking field runs whether or not a filter was added.
            query.sort(new Document(fieldName, 1));
        }
        Logger.debug("find query: " + query.describe());
        if (request.isCompressed()) {
            // Applied last, so it overrides the zero limit from the filter branch.
            query.setLimit(AppConstants.COMPRESSED_LIMIT);
        }
        return Collections.singletonList(new Pair("",
                new MongoImporter(request.getConnection(), query, request.isFlatten(), request.isSplit())));
    }

    /**
     * Determine if the parameters identify this source
     */
    public boolean matchesIdentity(UUID connectionId, String databaseName, String collectionName) {
        UUID myId = getConnectionId();
        String myDatabase = getDatabaseName();
        String myCollection = getCollectionName();
        // Each part matches when both sides are null or both are equal, so a null field matches
        // only a null argument.
        return ((myId == null && connectionId == null) || (myId != null && myId.equals(connectionId)))
                && ((myDatabase == null && databaseName == null) || (myDatabase != null && myDatabase.equals(databaseName)))
                && ((myCollection == null && collectionName == null) || (myCollection != null && myCollection.equals(collectionName)));
    }

    public DocumentSource openCursor(ConnectionProvider connection, FetchOptions options) {
        MongoImporter documentSource = null;
        if (connection != null) {
            PagedQuery query = null;
            switch (options.getMode()) {
            case FULL:
                query = FindQuery.create(getDatabaseName(), getCollectionName());
                break;
            case FIRST:
                // FIRST and LAST sort on _id ascending or descending and take count documents, so
                // LAST with count 10 returns the ten highest _id values, highest first.
                query = FindQuery.create(getDatabaseName(), getCollectionName()).sort(new Document("_id", 1))
                        .withLimit(options.getCount());
                break;
            case LAST:
                query = FindQuery.create(getDatabaseName(), getCollectionName()).sort(new Document("_id", -1))
                        .withLimit(options.getCount());
                break;
            case RANDOM:
                AggregateQuery aggquery = AggregateQuery.create(getDatabaseName(), getCollectionName());
                Document sampleDoc = new Document();
                // RANDOM uses an aggregation with one $sample stage whose size is count, so the
                // server picks the documents rather than a sort order.
                sampleDoc.append("size", options.getCount());
                aggquery.addStage("$sample", sampleDoc);

                query = aggquery;
                break;
            default:
                query = FindQuery.create(getDatabaseName(), getCollectionName()).withLimit(options.getCount());
                break;
            }

            // The third argument is fixed at true here, where getEntries passes the request's
            // flatten flag. The fourth is true for FULL or when count exceeds 1000, so FIRST with
            // count 50 passes false and count 5000 passes true.
            documentSource = new MongoImporter(connection, query, true,
                    options.getCount() > 1000 || options.getMode() == FetchMode.FULL);
        }
        return documentSource;
    }

    @Override
    public Map toMap() {
        // Adds the database, collection and type to the map the superclass builds; fromMap reads
        // back only the two names.
        final Map map = super.toMap();
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        map.put("type", ExportSourceType.COLLECTION.name());
        return map;
    }

    /**
     *
     * Creates an instance from the map.
     */
    public static CollectionSource fromMap(UUID sourceId, Map map) {
        // The id comes from the caller rather than from the map, and the stored type key is not
        // checked here.
        final String databaseName = (String) map.get("databaseName");
        final String collectionName = (String) map.get("collectionName");
        return new CollectionSource(sourceId, databaseName, collectionName);
    }

    public boolean supportsCursor() {
        return true;
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.COLLECTION;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_ENTIRE_COLLECTION;
    }
}
