package t3.utils.mongo.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateViewOptions;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionTarget;
import app.utils.docsview.AsyncTask;

/**
 * Copies view definitions (name, source collection, pipeline, collation) from a database to the
 * target connection's database; a view of the same name on the target is left as it is and
 * reported. With a view name only that view is copied, otherwise every view of the database. The
 * callback gets the error, or null and a summary.
 */
public class CopyViewsTask implements AsyncTask {

    private final Connection2 source;
    private final ConnectionTarget target;
    private final String databaseName;
    private final String viewName;
    private final BiConsumer<Throwable, String> callback;
    private volatile boolean aborted;
    private volatile boolean finished;
    private volatile long copied;

    public CopyViewsTask(Connection2 source, ConnectionTarget target, String databaseName, String viewName,
            BiConsumer<Throwable, String> callback) {
        this.source = source;
        this.target = target;
        this.databaseName = databaseName;
        this.viewName = viewName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Document filter = new Document("type", "view");
            if (viewName != null)
                filter.append("name", viewName);
            MongoDatabase from = source.getDatabase(databaseName);
            MongoDatabase to = target.getConnection().getDatabase(target.getDatabaseName());
            List<String> existing = to.listCollectionNames().into(new ArrayList<>());
            List<String> skipped = new ArrayList<>();
            for (Document view : from.listCollections().filter(filter)) {
                if (aborted)
                    break;
                String name = view.getString("name");
                if (existing.contains(name)) {
                    skipped.add(name);
                    continue;
                }
                Document options = view.get("options", Document.class);
                CreateViewOptions createOptions = new CreateViewOptions();
                Document collation = options.get("collation", Document.class);
                if (collation != null)
                    createOptions.collation(com.mongodb.client.model.Collation.builder()
                            .locale(collation.getString("locale")).build());
                to.createView(name, options.getString("viewOn"), options.getList("pipeline", Document.class), createOptions);
                copied++;
            }
            String message = copied + " view(s) copied to " + target.getDatabaseName() + "."
                    + (skipped.isEmpty() ? "" : "\nAlready present on the target, left unchanged: " + String.join(", ", skipped));
            callback.accept(null, message);
        } catch (Exception e) {
            Logger.error(e, "copying views failed");
            callback.accept(e, null);
        } finally {
            finished = true;
        }
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    @Override
    public boolean isPending() {
        return !finished;
    }

    @Override
    public void abort() {
        aborted = true;
    }

    @Override
    public long getDeadline() {
        return copied;
    }
}
