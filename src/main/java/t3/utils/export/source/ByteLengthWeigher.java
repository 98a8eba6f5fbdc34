package t3.utils.export.source;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;

/**
 * Source of the result of a find query: the query is a JSON document with the optional keys
 * "filter", "projection" and "sort" (e.g. {filter: {qty: {$gt: 5}}, sort: {name: 1}}).
 */
public class ByteLengthWeigher extends QueryExportSource {

    public ByteLengthWeigher(UUID connectionId, String databaseName, String collectionName, String queryString) {
        super(connectionId, databaseName, collectionName, queryString);
    }

    @Override
    public boolean hasFilter() {
        return hasQuery() && query().get("filter") != null;
    }

    private Document query() {
        return hasQuery() ? Document.parse(getQueryString()) : new Document();
    }

    /** The filter alone, the query a mongodump of this source takes (null: none). */
    @Override
    public String getRawQuery() {
        Document filter = query().get("filter", Document.class);
        return filter == null ? null : filter.toJson();
    }

    @Override
    public List<Pair<String, DocumentSource>> getEntries(ExportRequest request) {
        Document query = query();
        FindQuery find = FindQuery.create(getDatabaseName(), getCollectionName())
                .withFilter(query.get("filter", new Document()), query.get("projection", Document.class));
        if (query.get("sort") != null) {
            find.sort(query.get("sort", Document.class));
        }
        return Collections.singletonList(new Pair<>("",
                new MongoImporter(request.getConnection(), find, request.isFlatten(), request.isSplit())));
    }

    @Override
    public String getTypeLabel() {
        return "Find query";
    }

    @Override
    public String getDescription() {
        return "Documents matching the specified find query";
    }

    @Override
    public String getSummary() {
        return "Find query";
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.FIND_QUERY;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_FIND_QUERY;
    }

    public static ByteLengthWeigher fromMap(UUID connectionId, Map map) {
        return new ByteLengthWeigher(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"),
                (String) map.get("query"));
    }
}
