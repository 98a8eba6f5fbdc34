/*
 * Refreshes each given collection in the window's tree, then shows the task's stored error in the
 * window if there is one.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.tree.CollectionInfo;
import app.utils.uuid.async.AbstractTask;

class RefreshCollectionsTask extends AbstractTask
{
final List<CollectionInfo> collections;
final ConnectionController owner;


RefreshCollectionsTask(ConnectionController owner, List<CollectionInfo> collections)
{
this.owner = owner;
this.collections = collections;
}


  @Override public void run()
  {
    for(CollectionInfo collectionInfo:collections)
    owner.appWindow.getTreeWrapper().refreshCollection(collectionInfo);

    // The error check comes after the loop, so the tree is refreshed even when the task failed.
    if(hasError())
    owner.appWindow.showCollectionError(getError());
  }
}
