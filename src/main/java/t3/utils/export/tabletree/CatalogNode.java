/*
 * Tree node for one catalog whose children are one SchemaTypeNode per schema found in that
 * catalog, with the catalog name passed as the SchemaTypeNode's first string and the schema name
 * as its second.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class CatalogNode extends AbstractTableNode {
  private final String catalogName;
  final RootNode root;
  
  public CatalogNode(RootNode root, String catalogName) {
    super(root);
    this.root = root;
    this.catalogName = catalogName;
  }
  
  @Override public String getText() {
    return catalogName;
  }

  @Override public List fetchChildren(MetadataCache metadata) {
    return (List) metadata.getSchemasIn(catalogName)
        .stream()
        .map(schemaName -> new SchemaTypeNode(root, catalogName, (String) schemaName))
        .collect(Collectors.toList());
  }

  @Override public Image getImage() {
    return (Image)RootNode.databaseIcon.get();
  }
}
