/*
 * Loads one stored function by id as an AsyncTask: execute() fetches the collection through the
 * MongoFunctionStore, reads the document whose _id equals the id, and hands the store's conversion
 * of it to the ValueTask callback.
 */
package app.utils.functions;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AsyncTask;
import app.utils.uuid.async.ValueTask;

class FunctionLoader extends AsyncTask {
    final MongoFunctionStore store;
    final Connection2 connection;
    final String collectionName;
    final String functionId;
    final ValueTask callback;

    FunctionLoader(MongoFunctionStore store, Connection2 connection, String collectionName, String functionId, ValueTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.functionId = functionId;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {
        MongoCollection<Document> functions = store.getCollection(connection, collectionName);

        Document _doc = functions.find(new Document("_id", functionId)).first();
        // A missing document or a document without a "value" field ends in IllegalStateException,
        // and in both cases the callback gets no value.
        if (_doc == null) {
            throw new IllegalStateException("Selected function does not exist anymore.");
        }
        if (_doc.containsKey("value")) {
            callback.setValue(store.toValue(_doc));
        }
        else {
            throw new IllegalStateException("Selected function has no \"value\" field");
        }
    }
}
