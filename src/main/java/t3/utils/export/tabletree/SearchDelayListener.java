/*
 * Debounces search input: each text change restarts a 300 delay, so the tree refreshes once typing
 * pauses, and is skipped if the tree was disposed in the meantime.
 */
package t3.utils.export.tabletree;

import t3.utils.DelayedAction;
import t3.utils.gui.TextChangeListener;

class SearchDelayListener implements TextChangeListener {
  private final DelayedAction searchDelayTimer;
  final FilterTableTree tree;
  
  SearchDelayListener(FilterTableTree tree) {
    this.tree = tree;
    this.searchDelayTimer = new DelayedAction(() -> {
      if(!tree.isDisposed()) {
        tree.refreshTree();
      }
    }, 300L, "FilterTableTree - search delay");
  }

  @Override public void textChanged() {
    searchDelayTimer.restart();
  }
}
