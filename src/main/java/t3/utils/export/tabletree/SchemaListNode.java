/*
 * Top node for servers organised by schema: it has no text or image and creates one SchemaNode per
 * schema, in the sorted order the metadata cache returns.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaListNode extends AbstractTableNode {
  final RootNode root;
  
  SchemaListNode(RootNode root) {
    super(root);
    this.root = root;
  }
  
  @Override public List fetchChildren(MetadataCache metadata) {
    return (List) metadata.getSchemas().stream().map(schemaName -> new SchemaNode(root, (String) schemaName)).collect(Collectors.toList());
  }

  @Override public String getText() {
    return null;
  }

  @Override public Image getImage() {
    return null;
  }
}
