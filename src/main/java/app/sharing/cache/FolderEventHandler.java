/*
 * Updates SharedFolderCache from dispatched sharing events. An account notification marks the
 * cache outdated and reloads it. A listener reset drops every cached folder, and a folder
 * notification refetches or drops that one folder. Each drop and reload is recorded for the folder
 * cache's listeners.
 */
package app.sharing.cache;

import java.util.HashSet;

import t3.model.sharing.CacheResetEvent;
import t3.k.sharing.EventHandler;
import t3.model.sharing.ListenerResetEvent;
import t3.k.sharing.ShareItem;

class FolderEventHandler implements EventHandler {

    final SharedFolderCache folders;

    FolderEventHandler(SharedFolderCache folders) {
        this.folders = folders;
    }

    @Override
    public void visitAccountNotification(CacheResetEvent event) {
        folders.setCacheOutdated();
        // setCacheOutdated only empties the maps, so this call reloads them at once while the
        // cache is flagged outdated and team sharing is enabled.
        folders.getSharedFolders();
    }

    @Override
    public void visitSharingEvent(ListenerResetEvent event) {
        // remove all cached folders (because listener has been reset)
        new HashSet<String>(folders.cachedFolders.keySet())
                .forEach(id -> folders.removeFolderFromCache(id));
    }

    @Override
    public void visitFolderNotification(ShareItem shareItem) {
        // Any other status leaves the cache unchanged.
        switch (shareItem.getType()) {
            case NEW, CHANGED -> folders.refreshFolder(shareItem.getFolderId());
            case DELETED -> folders.removeFolderFromCache(shareItem.getFolderId());
        }
    }
}
