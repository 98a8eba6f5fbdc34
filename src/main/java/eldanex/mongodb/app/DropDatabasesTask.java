/*
 * Drops each listed database through its node's connection and then calls
 * SqliteRegistry.deleteDatabase with the same name. After both steps the node is appended to the
 * caller's droppedDatabases list.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import t3.store.sqlite.pool.SqliteRegistry;
import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseNode;
import app.utils.uuid.async.AsyncTask;

class DropDatabasesTask extends AsyncTask
{
final List<DatabaseNode> databases;
final List<DatabaseNode> droppedDatabases;
final ConnectionController owner;


DropDatabasesTask(ConnectionController owner, List<DatabaseNode> databases, List<DatabaseNode> droppedDatabases)
{
this.owner = owner;
this.databases = databases;
this.droppedDatabases = droppedDatabases;
}


  @Override public void execute()
  {
    for(DatabaseNode databaseNode:databases)
  {
  Connection2 connection = databaseNode.getConnection();
  // A node without a connection aborts the loop, while earlier nodes are already dropped and
  // listed.
  if(connection == null)
  throw new IllegalStateException("No connection available for database '"+databaseNode.getName()+"'");
  MongoDatabase database = connection.getDatabase(databaseNode.getName());
  database.drop();

  // Runs only after the server drop returns, so a failed drop never reaches the registry.
  SqliteRegistry.deleteDatabase(databaseNode.getName());
  droppedDatabases.add(databaseNode);
  }
  }
}
