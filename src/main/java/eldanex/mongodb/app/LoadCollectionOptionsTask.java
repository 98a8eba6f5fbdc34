/*
 * Reads a collection's validation settings into a ValidatorInfo. execute runs listCollections
 * filtered by the collection name, checks the reply and finds the matching entry. It then copies
 * validator, validationAction and validationLevel from that entry's options into the target. Any
 * field whose key is absent keeps whatever the target already held.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonValue;
import org.bson.Document;

import t3.eldanex.gui.collection.ValidatorInfo;
import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;

class LoadCollectionOptionsTask extends AsyncTask {
	final ConnectionController actions;
	final Connection2 connection;
	final String databaseName;
	final String collectionName;
	final ValidatorInfo target;


	LoadCollectionOptionsTask(ConnectionController aActions, Connection2 aConnection,
			String aDatabaseName, String aCollectionName, ValidatorInfo aInfo) {
		actions = aActions;
		connection = aConnection;
		databaseName = aDatabaseName;
		collectionName = aCollectionName;
		target = aInfo;
	}

	@Override
	public void execute() {
		MongoDatabase db = connection.getDatabase(databaseName);
		Document filter = new Document();
		filter.put("name", collectionName);
		BsonDocument resDoc = db.runCommand(new Document().append("listCollections", 1).append("filter", filter), BsonDocument.class);

		// Success needs ok to be present and equal to the double 1.0. getDouble throws if ok
		// arrives as a different BSON numeric type.
		boolean success = resDoc.containsKey("ok") && resDoc.getDouble("ok").equals(new BsonDouble(1));

		//assess success
		if (!success || !resDoc.containsKey("cursor")) {
			throw new IllegalStateException(resDoc.toJson());
		}
		BsonDocument cursord = resDoc.getDocument("cursor");
		if (!cursord.containsKey("firstBatch")) {
			throw new IllegalStateException(cursord.toJson());
		}
		BsonArray firstBatch = cursord.getArray("firstBatch");
		int index = -1;
		// Only firstBatch is scanned, and the first entry whose name equals collectionName is
		// used.
		for (int i=0; i<firstBatch.size(); i++) {
			BsonValue value = firstBatch.get(i);
			BsonDocument doc = value.asDocument();
			if (collectionName.equals(doc.getString("name").getValue())) {
				index = i;
				break;
			}
		}
		// No matching entry, or an entry without options, means there is nothing to copy. For
		// example, a collection that does not exist returns quietly and leaves target unchanged.
		if (index < 0 || !firstBatch.get(index).asDocument().containsKey("options")) {
			return;
		}

		BsonDocument options = firstBatch.get(index).asDocument().getDocument("options");
		if (options.containsKey("validator")) {
			// For example, options {validator: {...}, validationLevel: "strict"} sets validator
			// and validationLevel but leaves validationAction as it was.
			target.validator = options.getDocument("validator");
		}
		if (options.containsKey("validationAction")) {
			target.validationAction = options.getString("validationAction").getValue();
		}
		if (options.containsKey("validationLevel")) {
			target.validationLevel = options.getString("validationLevel").getValue();
		}
	}
}
