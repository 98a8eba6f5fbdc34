package app.utils.functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import app.utils.uuid.async.AsyncTasks;
import app.utils.uuid.async.PairValueTask;
import app.utils.uuid.async.ValueTask;

/**
 * Stored JavaScript functions of a database, kept where the server keeps them: one document per
 * function in the database's system.js collection, {_id: name, value: Code("...")}. The second
 * argument of every operation is the database name. Work runs off the UI thread; results and
 * errors are handed back on the UI thread.
 */
public class MongoFunctionStore implements FunctionStore {

    static final String COLLECTION = "system.js";

    MongoCollection<Document> getCollection(Connection2 connection, String databaseName) {
        return connection.getDatabase(databaseName).getCollection(COLLECTION);
    }

    /** The function's source: the code of a Code value, or the text of any other value. */
    String toValue(Document document) {
        Object value = document.get("value");
        if (value instanceof Code)
            return ((Code) value).getCode();
        return value == null ? null : value.toString();
    }

    @Override
    public String getName() {
        return "MongoDB (system.js)";
    }

    /**
     * Gives the names (sorted) and the time the read began, so the panel can drop a list that
     * arrives after a newer one.
     */
    @Override
    public void listFunctions(Connection2 connection, String databaseName, BiConsumer<String, String> visitor,
            Consumer<Throwable> errorHandler) {
        PairValueTask callback = new PairValueTask(visitor, errorHandler);
        AsyncTasks.startTask(new AsyncTask() {
            @Override
            public void execute() {
                callback.setExtra(new Date());
                List<String> names = new ArrayList<>();
                getCollection(connection, databaseName).find().sort(new Document("_id", 1))
                        .forEach(d -> names.add(String.valueOf(d.get("_id"))));
                callback.setValue(names);
            }
        }, null, callback);
    }

    @Override
    public void getFunction(Connection2 connection, String databaseName, String functionId, Consumer<String> acceptor,
            Consumer<Throwable> errorHandler) {
        ValueTask callback = new ValueTask(acceptor, errorHandler);
        AsyncTasks.startTask(new FunctionLoader(this, connection, databaseName, functionId, callback), null, callback);
    }

    /** Gives the functions found, by name; names without a stored function are left out. */
    @Override
    public void getFunctions(Connection2 connection, String databaseName, List<String> functionIds,
            Consumer<Map<String, String>> acceptor, Consumer<Throwable> errorHandler) {
        run(errorHandler, task -> task.setValue(read(connection, databaseName, functionIds)), acceptor);
    }

    @Override
    public void getFunctionsOrElse(Connection2 connection, String databaseName, List<String> functionIds,
            Runnable orElse, Consumer<Map<String, String>> acceptor) {
        run(e -> {
            Logger.warn(e, "reading stored functions failed");
            orElse.run();
        }, task -> task.setValue(read(connection, databaseName, functionIds)), found -> {
            if (((Map) found).isEmpty())
                orElse.run();
            else
                acceptor.accept((Map<String, String>) found);
        });
    }

    @Override
    public void deleteFunction(Connection2 connection, String databaseName, String functionId,
            Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler) {
        run(errorHandler, task -> task.setValue(
                getCollection(connection, databaseName).deleteOne(Filters.eq("_id", functionId)).getDeletedCount() > 0),
                acceptor);
    }

    /**
     * Saves the function; when one of that name exists, the condition (asked on the worker
     * thread, null meaning yes) decides whether it is overwritten. The acceptor learns whether it
     * was written.
     */
    @Override
    public void saveFunctionIf(Connection2 connection, String databaseName, String functionId, String function,
            BooleanSupplier condition, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler) {
        run(errorHandler, task -> task.setValue(tryAddFunction(connection, databaseName, functionId, function, condition)),
                acceptor);
    }

    /**
     * Renames a function (functionId is the old name, function the new one); an existing function
     * of the new name is replaced only when the condition allows it.
     */
    @Override
    public void updateFunction(Connection2 connection, String databaseName, String functionId, String function,
            BooleanSupplier condition, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler) {
        run(errorHandler, task -> {
            MongoCollection<Document> coll = getCollection(connection, databaseName);
            Document old = coll.find(Filters.eq("_id", functionId)).first();
            if (old == null)
                throw new IllegalStateException("Selected function does not exist anymore.");
            boolean exists = coll.countDocuments(Filters.eq("_id", function)) > 0;
            if (exists && (condition == null || !condition.getAsBoolean())) {
                task.setValue(false);
                return;
            }
            coll.replaceOne(Filters.eq("_id", function), new Document("_id", function).append("value", old.get("value")),
                    new ReplaceOptions().upsert(true));
            coll.deleteOne(Filters.eq("_id", functionId));
            task.setValue(true);
        }, acceptor);
    }

    @Override
    public boolean tryAddFunction(Connection2 connection, String databaseName, String functionId, String function,
            BooleanSupplier save) {
        MongoCollection<Document> coll = getCollection(connection, databaseName);
        boolean exists = coll.countDocuments(Filters.eq("_id", functionId)) > 0;
        if (exists && save != null && !save.getAsBoolean())
            return false;
        coll.replaceOne(Filters.eq("_id", functionId), new Document("_id", functionId).append("value", new Code(function)),
                new ReplaceOptions().upsert(true));
        return true;
    }

    private Map<String, String> read(Connection2 connection, String databaseName, List<String> functionIds) {
        Map<String, String> found = new LinkedHashMap<>();
        getCollection(connection, databaseName).find(Filters.in("_id", functionIds))
                .forEach(d -> found.put(String.valueOf(d.get("_id")), toValue(d)));
        return found;
    }

    /** The work of one operation; it sets the value the consumer gets. */
    private interface Work {
        void run(ValueTask task);
    }

    private void run(Consumer<Throwable> errorHandler, Work work, Consumer consumer) {
        ValueTask callback = new ValueTask(consumer, errorHandler);
        AsyncTasks.startTask(new AsyncTask() {
            @Override
            public void execute() {
                work.run(callback);
            }
        }, null, callback);
    }
}
