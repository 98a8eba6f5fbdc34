package t3.utils.completion;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoQueryException;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.DocumentConverter;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.query.model.FindQuery;

public class QueryExecutor {
	/**
	 * Fetches up to limit documents, the newest by the _id index (hinted, sorted by _id descending),
	 * with a 3000 ms server time limit. A timeout at any stage yields an empty DocumentField.
	 */
	public static DocumentField runQuery(Connection2 connection, String databaseName, String collectionName, int limit) {
		BsonValue projection = DocumentConverter.toBsonValue(new Document("_id", 1));
		Document sort = new Document("_id", -1);
		FindQuery query = FindQuery.create(connection, databaseName, collectionName).withHint(projection)
				.sort(sort).limit(limit).maxTimeMs(3000L);

		List rows;
		try {
			// Runs the query once up front so server errors surface here rather than inside the
			// read loop.
			query.hasNext();
		} catch (MongoQueryException e) {
			// on error code 2 (a view has no _id index to hint) retry without hint and sort
			if (e.getErrorCode() == 2) {
				// This rebuilt query has neither the hint nor the sort.
				query = FindQuery.create(connection, databaseName, collectionName).limit(limit).maxTimeMs(3000L);
			}
		} catch (MongoExecutionTimeoutException e) {
			return new DocumentField();
		}

		rows = new ArrayList(limit);

		try {
			while (query.hasNext()) {
				rows.add(query.next());
			}
		} catch (MongoExecutionTimeoutException e) {
			return new DocumentField();
		}

		// The documents are merged into one field structure.
		return CompletionSource.fromDocuments(rows, true);
	}
}
