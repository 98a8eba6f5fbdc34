package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Projections;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;

/**
 * The plain field update. updateDocs, when above 0, caps how many of the matching documents are
 * changed (the first ones in natural order); updateArrays, when above 0, makes the update reach
 * the field inside array elements too: the path steps that cross an array (as seen in the first
 * matching document) get the all-elements operator $[].
 */
class UpdateDocTask extends UpdateTask {

    final int updateDocs;
    final int updateArrays;
    final boolean usePipeline;

    UpdateDocTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, int updateDocs,
            int updateArrays, boolean isMulti, Document query, Document update, boolean usePipeline) {
        super(host, connection, dbName, collName, query, update, isMulti);
        this.updateDocs = updateDocs;
        this.updateArrays = updateArrays;
        this.usePipeline = usePipeline;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = collection();
        Document q = query;
        if (updateDocs > 0) {
            List<Object> ids = new ArrayList<>();
            coll.find(q).projection(Projections.include("_id")).limit(updateDocs).forEach(d -> ids.add(d.get("_id")));
            q = new Document("_id", new Document("$in", ids));
        }
        Document u = update;
        if (updateArrays > 0) {
            Document sample = coll.find(q).first();
            if (sample != null)
                u = expandArrayPaths(u, sample);
        }
        List<Document> pipeline = usePipeline && updateArrays <= 0 ? toPipeline(u) : null;
        UpdateResult result = pipeline != null ? applyPipelineOrClassic(coll, q, pipeline, u)
                : host.applyUpdate(coll, isMulti, false, q, u);
        Logger.debug("update {0}: {1}", collName, result);
        finish(result);
    }

    private static Document expandArrayPaths(Document update, Document sample) {
        Document result = new Document();
        for (Map.Entry<String, Object> op : update.entrySet()) {
            if (!(op.getValue() instanceof Document)) {
                result.append(op.getKey(), op.getValue());
                continue;
            }
            Document fields = new Document();
            ((Document) op.getValue()).forEach((path, v) -> fields.append(expandPath(path, sample), v));
            result.append(op.getKey(), fields);
        }
        return result;
    }

    private static String expandPath(String path, Document sample) {
        String[] steps = path.split("\\.");
        StringBuilder sb = new StringBuilder();
        Object current = sample;
        for (int i = 0; i < steps.length; i++) {
            if (i > 0)
                sb.append('.');
            sb.append(steps[i]);
            current = current instanceof Document ? ((Document) current).get(steps[i]) : null;
            if (current instanceof List && i < steps.length - 1) {
                sb.append(".$[]");
                List<?> list = (List<?>) current;
                current = list.isEmpty() ? null : list.get(0);
            }
        }
        return sb.toString();
    }
}
