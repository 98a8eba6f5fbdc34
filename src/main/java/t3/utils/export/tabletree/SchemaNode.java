/*
 * Tree node for one schema whose children are one TableNode per distinct table type found in it;
 * the catalog is left null, so tables in every catalog with this schema name count.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaNode extends AbstractTableNode {
  private final String schemaName;
  final RootNode root;
  
  public SchemaNode(RootNode root, String schemaName) {
    super(root);
    this.root = root;
    this.schemaName = schemaName;
  }
  
  @Override public String getText() {
    return schemaName;
  }

  @Override public List fetchChildren(MetadataCache metadata) {
    return (List) metadata.getTypes(null, schemaName).stream().map(tableType -> new TableNode(root, null, schemaName, (String) tableType)).collect(Collectors.toList());
  }

  @Override public Image getImage() {
    return (Image)RootNode.databaseIcon.get();
  }
}
