package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;

/**
 * A rename or an added field written as an update pipeline. A $rename becomes "set the new name
 * from the old one, then unset the old one", which also works where $rename is refused; $set and
 * $unset are turned into their pipeline stages. fullPath is the field the update is about.
 */
class PipelineUpdateTask extends UpdateTask {

    final String fullPath;

    PipelineUpdateTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            Document query, String fullPath, Document update, boolean isMulti) {
        super(host, connection, dbName, collName, query, update, isMulti);
        this.fullPath = fullPath;
    }

    @Override
    public void execute() {
        List<Document> pipeline = new ArrayList<>();
        Document rename = (Document) update.get("$rename");
        if (rename != null) {
            Document set = new Document();
            List<String> unset = new ArrayList<>();
            rename.forEach((from, to) -> {
                set.append((String) to, "$" + from);
                unset.add(from);
            });
            pipeline.add(new Document("$set", set));
            pipeline.add(new Document("$unset", unset));
        }
        Document rest = new Document(update);
        rest.remove("$rename");
        UpdateResult result;
        List<Document> converted = toPipeline(rest);
        if (converted == null) {
            // An operator without a pipeline form ($push, $pop, ...) means the whole update is
            // sent as it was given, as a classic update.
            result = host.applyUpdate(collection(), isMulti, false, query, update);
        } else {
            pipeline.addAll(converted);
            result = applyPipelineOrClassic(collection(), query, pipeline, update);
        }
        Logger.debug("pipeline update of {0}: {1}", fullPath, result);
        finish(result);
    }
}
