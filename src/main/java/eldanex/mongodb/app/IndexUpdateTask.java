/*
 * Applies the result of an index update to the tree. run looks up the collection and, when
 * flagged, removes the old index node. On success it adds a node for the new name, refreshes the
 * viewer, and starts a collection reload whose callback refreshes the viewer again. It then calls
 * onSuccess with the new name. On error it hands the error to onFailure instead.
 */
package eldanex.mongodb.app;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import app.utils.uuid.async.AbstractTask;
import app.utils.connman.Connection2;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.IndexInfo;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NodeTreeViewer;
import t3.utils.ui.DisplayUtils;

class IndexUpdateTask extends AbstractTask {
	final ConnectionController actions;
	final Connection2 connection;
	final String databaseName;
	final String collectionName;
    final String indexName;
    final String newName;
    final IndexOptions indexOptions;
	final Function onSuccess;
	final Consumer onFailure;
	/**
	 * Only flags[0] is read. When it is true, the node of the index named by indexName is removed
	 * before the success check.
	 */
	final boolean[] flags;


    IndexUpdateTask(
		ConnectionController aActions,	Connection2 aConnection, String  aDbName, String aCollName,
		boolean[] aFlags, String aIndexKey, String aName, IndexOptions aOptions,
		Function aSuccess, Consumer aFailure) {
		actions = aActions;
		connection = aConnection;
		databaseName = aDbName;
		collectionName = aCollName;
		flags = aFlags;
		indexName = aIndexKey;
		newName = aName;
		indexOptions = aOptions;
		onSuccess = aSuccess;
		onFailure = aFailure;
	}

	@Override
	public void run() {
        // collInfo may be null. In that case both the removal and the insertion are skipped, but
        // onSuccess still fires when there is no error.
        CollectionInfo collInfo = actions.findCollectionInfo(connection, databaseName, collectionName);
        // remove the node of the previous index when flagged
        if (flags[0] && null != collInfo)
        {
            List indexList = new ArrayList();
            IndexNode oldIndex = collInfo.findIndex(indexName);
            if (null != oldIndex)
            {
                indexList.add(oldIndex);

                // The removal runs before hasError is consulted, so it also happens when the task
                // recorded an error.
                actions.appWindow.removeBuckets(indexList);
            }
        }

        if (!hasError())
        {
            // The hasIndex check stops a second node with the same name from being added. A
            // collection that is not loaded gets no new node here.
            if (null != collInfo && collInfo.isLoaded() && !collInfo.hasIndex(newName))
            {
                // node for the new index under the collection's indexes
                new IndexNode(new IndexInfo(newName, indexOptions.isHidden()), collInfo.getIndexesNode());

				actions.appWindow.getTreeWrapper().getViewer().refresh(collInfo, true);
				actions.appWindow.getTreeWrapper().getViewer().update(collInfo, null);

                //refresh indexes as soon as an index is added.
                connection.reloadCollection(databaseName, collectionName,
                    Connection2.collectionKey(databaseName, collectionName), e -> {
						NodeTreeViewer viewer = actions.appWindow.getTreeWrapper().getViewer();
						// The refresh inside the reload callback is posted through
						// DisplayUtils.asyncExec against the viewer rather than run directly. The
						// callback's error argument e is not examined.
						DisplayUtils.asyncExec(viewer, () -> {
							viewer.refresh(collInfo, true);
							viewer.update(collInfo, null);
						});
					});
            }

            onSuccess.apply(newName);
        }
        else
        {
            onFailure.accept(getError());
        }
	}
}
