/*
 * Leaf tree item wrapping one TableRecord; it reports no children and returns the record from
 * getTable.
 */
package t3.utils.export.tabletree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

import t3.veltavio.access.TableRecord;

class TableItem2 extends TreeItemBase {
  final TableRecord table;
  final RootNode root;
  
  public TableItem2(RootNode root, TableRecord table) {
    this.root = root;
    this.table = table;
  }
  
  @Override public String getText() {
    return table.getName();
  }

  @Override public Image getImage() {
    return (Image)RootNode.tableIcon.get();
  }

  /**
   * Null, since isLeaf and hasChildren already mark this item as having no children.
   */
  @Override public CompletableFuture getChildrenFuture() {
    return null;
  }
  
  @Override public boolean isLeaf() {
    return true;
  }

  @Override public boolean hasChildren() {
    return !isLeaf();
  }
  
  @Override public TableRecord getTable() {
    return table;
  }

  /**
   * Equality and hash use only the table record and ignore root, so items rebuilt for the same
   * record match; AbstractTableNode relies on this for its keyword index keys and its match set.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TableItem2 q = (TableItem2)o;
    return Objects.equals(table, q.table);
  }

  @Override public int hashCode() {
    return Objects.hash(table);
  }
}
