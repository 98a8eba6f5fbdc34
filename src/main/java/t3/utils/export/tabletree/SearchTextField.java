/*
 * Search field of a FilterTableTree. On a traversal key with search text present, it clears the
 * text, refreshes the tree, cancels the traversal and focuses the tree; with no text, the default
 * traversal proceeds.
 */
package t3.utils.export.tabletree;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.TraverseTextBase;

class SearchTextField extends TraverseTextBase {
  final FilterTableTree owner;
  
  SearchTextField(FilterTableTree owner, Composite parent, String hint, int style) {
    super(parent, hint, style);
    this.owner = owner;
  }

  @Override public void keyTraversed(TraverseEvent e) {
    if (getSearchText().isPresent()) {
      clearSearchText();
      owner.refreshTree();
      e.doit = false;
      owner.tree.setFocus();
    }
  }
}
