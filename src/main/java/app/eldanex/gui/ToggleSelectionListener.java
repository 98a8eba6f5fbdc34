package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.ConnectionNode2;

/**
 * The Add to / Remove from Starred entry of the connection tree: flips the node's starred mark
 * and redraws its row.
 */
class ToggleSelectionListener extends SelectionAdapter {
  
  final ConnectionNode2 item;
  final DatabaseMenuOwner owner;
  
  ToggleSelectionListener(DatabaseMenuOwner owner, ConnectionNode2 item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    
    // A null starred state counts as not starred, so the entry stars the node.
    final boolean starred = this.item.isStarred() != null && this.item.isStarred();
    this.item.setStarred(!starred);
    this.owner.getViewer().update(this.item, null);
    
  }
  
}
