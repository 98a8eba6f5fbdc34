/*
 * Tree node labelled with its second string, which CatalogNode fills with catalog and schema
 * names. Its children are one TableNode per table type, found by passing schemaName as the catalog
 * and typeName as the schema to the cache and to each TableNode.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaTypeNode extends AbstractTableNode {
  private final String schemaName;
  private final String typeName;
  final RootNode root;
  
  public SchemaTypeNode(RootNode root, String schemaName, String typeName) {
    super(root);
    this.root = root;
    this.schemaName = schemaName;
    this.typeName = typeName;
  }
  
  @Override public String getText() {
    return typeName;
  }

  @Override public List fetchChildren(MetadataCache metadata) {
    return (List) metadata.getTypes(schemaName, typeName).stream().map(tableType -> new TableNode(root, schemaName, typeName, (String) tableType)).collect(Collectors.toList());
  }

  @Override public Image getImage() {
    return (Image)RootNode.layeredIcon.get();
  }
}
