/*
 * Folder node for one table type within a catalog and schema, labelled with the type. Its children
 * wrap each matching table in a TableItem2, and a null catalog or schema matches any.
 * AbstractTableNode filters this node by tableType and hides it when name filters leave it empty.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import t3.veltavio.access.TableRecord;

class TableNode extends AbstractTableNode {
  private final String catalogName;
  private final String schemaName;
  final String tableType;
  final RootNode root; 

  public TableNode(RootNode root, String catalogName, String schemaName, String tableType) {
    super(root);
    this.root = root;
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableType = tableType;
  }
  
  @Override public String getText() {
    return tableType;
  }

  @Override public List fetchChildren(MetadataCache metadata) {
    return (List)metadata.getTables(catalogName, schemaName, tableType).stream()
        .map(table -> new TableItem2(root, (TableRecord) table))
        .collect(Collectors.toList());
  }

  @Override public Image getImage() {
    return (Image)RootNode.treeFolderIcon.get();
  }
}
