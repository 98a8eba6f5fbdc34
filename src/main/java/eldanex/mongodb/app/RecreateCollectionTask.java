package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import app.utils.uuid.async.AsyncTask;

class RecreateCollectionTask extends AsyncTask
{
final Connection2 connection;
final DatabaseNode database;
final CollectionNode collection;
final String newName;


RecreateCollectionTask(Connection2 connection, DatabaseNode database, CollectionNode collection, String newName)
{
this.connection = connection;
this.database = database;
this.collection = collection;
this.newName = newName;
}


  /**
   * Drops first and only then creates, so the old collection is already gone if the create command
   * fails.
   */
  @Override public void execute()
  {
  MongoDatabase database = connection.getDatabase(this.database.getName());
  database.getCollection(collection.getName()).drop();

  // re-create the collection with its previous options under the given name
  // The command name must be the first key of the command, so it leads the copied options.
  Document createCommand = new Document("create", newName);
  createCommand.putAll(collection.getOptions());
  // Sets the name used by the create command.
  createCommand.put("create",newName);
  Document result = database.runCommand(createCommand);

  if(ConnectionController.isNotOk(result))
  throw new IllegalStateException(result.toJson());
  }
}
