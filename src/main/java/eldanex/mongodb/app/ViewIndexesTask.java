package eldanex.mongodb.app;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.IndexNode;
import app.utils.uuid.async.AbstractTask;

class ViewIndexesTask extends AbstractTask
{
final Connection2 connection;
final List<IndexNode> indexes;
final ConnectionController owner;


ViewIndexesTask(ConnectionController owner, Connection2 connection, List<IndexNode> indexes)
{
this.owner = owner;
this.connection = connection;
this.indexes = indexes;
}


  @Override public void run()
  {
  // Any error here is reported as a server version problem.
  if(hasError())
  {
  owner.appWindow.showCollectionError(new Exception("Hidden indexes require a MongoDB server of version 4.4 or higher, "
  +"but the connected server effective version is "+connection.getServerVersion()));
  return;
  }

  // Only the first index was changed (and is refreshed), so an empty list throws; the tree
  // learns its new hidden flag as the index manager's hide does.
  indexes.get(0).setInfo(new t3.utils.tree.IndexInfo(indexes.get(0).getIndexName(), !indexes.get(0).isHidden()));
  owner.appWindow.getTreeWrapper().getViewer().refresh(indexes.get(0), true);
  }
}
