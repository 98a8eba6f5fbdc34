package t3.utils.export.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.AggregateQuery;

/**
 * Source of the result of an aggregation: the query is the pipeline, a JSON array of stages.
 */
public class AggregationQueryExportSource extends QueryExportSource {

    public AggregationQueryExportSource(UUID connectionId, String databaseName, String collectionName, String pipeline) {
        super(connectionId, databaseName, collectionName, pipeline);
    }

    @Override
    public List<Pair<String, DocumentSource>> getEntries(ExportRequest request) {
        AggregateQuery aggregation = AggregateQuery.create(getDatabaseName(), getCollectionName());
        if (hasQuery()) {
            // a JSON array is parsed as the value of a wrapping document
            List<Document> stages = Document.parse("{\"pipeline\": " + getQueryString() + "}")
                    .getList("pipeline", Document.class, new ArrayList<>());
            stages.forEach(aggregation::addStage);
        }
        return Collections.singletonList(new Pair<>("",
                new MongoImporter(request.getConnection(), aggregation, request.isFlatten(), request.isSplit())));
    }

    @Override
    public String getTypeLabel() {
        return "Aggregation query";
    }

    @Override
    public String getDescription() {
        return "Result of the specified aggregation pipeline";
    }

    @Override
    public String getSummary() {
        return "Aggregation query";
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.AGGREGATION_QUERY;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_AGGREGATION_QUERY;
    }

    public static AggregationQueryExportSource fromMap(UUID connectionId, Map map) {
        return new AggregationQueryExportSource(connectionId, (String) map.get("databaseName"),
                (String) map.get("collectionName"), (String) map.get("query"));
    }
}
