/*
 * Empties each listed collection by deleting all of its documents through that collection's own
 * connection. Each collection that was emptied is appended to the caller's clearedCollections
 * list.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.tree.CollectionInfo;
import app.utils.uuid.async.AsyncTask;

class ClearCollectionsTask extends AsyncTask
{
final List<CollectionInfo> collections;
final List<CollectionInfo> clearedCollections;
final ConnectionController owner;


ClearCollectionsTask(ConnectionController owner, List<CollectionInfo> collections, List<CollectionInfo> clearedCollections)
{
this.owner = owner;
this.collections = collections;
this.clearedCollections = clearedCollections;
}


  @Override public void execute()
  {
    for(CollectionInfo collectionInfo:collections)
  {
  // A missing database name or connection stops the loop with an exception. Collections handled
  // before it stay emptied and listed, so the caller can see how far the task got.
  if(Strings.isNullOrEmpty(collectionInfo.getDatabaseName()))
  throw new IllegalStateException("Couldn't determine database of collection '"+collectionInfo.getName()+"'");
  Connection2 connection = collectionInfo.getConnection();
  if(connection == null)
  throw new IllegalStateException("No connection available for collection '"+collectionInfo.getName()+"'");

  MongoDatabase database = connection.getDatabase(collectionInfo.getDatabaseName());
  MongoCollection collection = database.getCollection(collectionInfo.getName());
  // An empty filter document matches every document, so deleteMany removes them all but leaves the
  // collection itself in place.
  collection.deleteMany(new Document());

  // Added only after deleteMany returns, so a failed delete leaves the collection off the list.
  clearedCollections.add(collectionInfo);
  }
  }
}
