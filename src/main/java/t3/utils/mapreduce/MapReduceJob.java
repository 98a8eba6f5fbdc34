package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AsyncTask;

/**
 * Work step of MongoMapReduce.runMapReduce: runs the mapReduce command and reports to the listener
 * when it started and ended, the counts the server returns, whether the output collection is
 * sharded and, for inline output, the result documents. A failed command throws, and CallbackTask
 * shows the error.
 */
class MapReduceJob extends AsyncTask {

    final MongoMapReduce owner;
    final String collection;
    final String mapFunction;
    final String reduceFunction;
    final Map<String, Object> options;
    final Connection2 connection;
    final String database;
    final MapReduceListener listener;

    MapReduceJob(MongoMapReduce owner, String collection, String mapFunction, String reduceFunction,
            Map<String, Object> options, Connection2 connection, String database, MapReduceListener listener) {
        this.owner = owner;
        this.collection = collection;
        this.mapFunction = mapFunction;
        this.reduceFunction = reduceFunction;
        this.options = options;
        this.connection = connection;
        this.database = database;
        this.listener = listener;
    }

    @Override
    public void execute() {
        final OutputAction action = (OutputAction) options.get("outAction");
        final Document command = MongoMapReduce.buildMapReduceCommand(collection, mapFunction, reduceFunction, options);
        listener.setOutputAction(action);
        listener.setStartTime(new Date());
        listener.setMessage("Running map-reduce on " + database + "." + collection);
        try {
            final Document reply = connection.getDatabase(database).runCommand(command);
            final Document counts = reply.get("counts", Document.class);
            if (counts != null) {
                listener.setTotalCount(count(counts, "input"));
                listener.setEmittedCount(count(counts, "emit"));
                listener.setReducedCount(count(counts, "reduce"));
                listener.setOutputCount(count(counts, "output"));
            }
            if (action == OutputAction.INLINE) {
                final List<DocumentField> results = new ArrayList<>();
                for (Document result : reply.getList("results", Document.class, List.of())) {
                    results.add(DocumentConverter.toRootField(result));
                }
                listener.setResults(results);
            } else {
                final String outDatabase = options.containsKey("db") ? options.get("db").toString() : database;
                listener.setSharded(owner.isSharded(connection, outDatabase, (String) options.get("out")));
            }
        } finally {
            listener.setEndTime(new Date());
            listener.setDone(true);
            listener.onFinished();
        }
    }

    private static long count(Document counts, String key) {
        Object value = counts.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
