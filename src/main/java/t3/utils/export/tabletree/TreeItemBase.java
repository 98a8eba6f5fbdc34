/*
 * Defaults for tree items: not a leaf, and getTable unsupported unless a subclass such as
 * TableItem2 overrides it.
 */
package t3.utils.export.tabletree;

import t3.veltavio.access.TableRecord;
import t3.utils.gui.TreeElement;

public abstract class TreeItemBase implements TreeElement {

  public boolean isLeaf() {
    return false;
  }

  public TableRecord getTable() {
    throw new UnsupportedOperationException();
  }
}
