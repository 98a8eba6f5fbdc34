/*
 * Top node for servers organised by catalog: it has no text or image and creates one GroupTreeNode
 * per catalog name, in the order the metadata cache lists them.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class DatabaseListNode extends AbstractTableNode {
  final RootNode root;
  
  DatabaseListNode(RootNode root) {
    super(root);
    this.root = root;
  }
  
  @Override public List fetchChildren(MetadataCache metadata) {
    return (List) metadata.getCatalogs().stream().map(catalogName -> new GroupTreeNode(root, (String) catalogName)).collect(Collectors.toList());
  }

  @Override public String getText() {
    return null;
  }

  @Override public Image getImage() {
    return null;
  }
}
