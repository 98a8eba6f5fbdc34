/*
 * Callback contract for refreshing, opening a bookmark and reporting a bookmark's checked state.
 */
package t3.utils.querymanager;

import t3.eldanex.gui.recent.Bookmark;

public interface BookmarkTabCallbacks
{
    void onRefresh();

    void onOpen(Bookmark bookmark);

    void onStateChanged(Bookmark bookmark, boolean checked);
}
