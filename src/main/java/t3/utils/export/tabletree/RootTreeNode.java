/*
 * Top-level node with no text and no image. Its children are built from the metadata cache's
 * catalog list.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

// This class will act as a wrapper for a top/root node.
class RootTreeNode extends AbstractTableNode {
    final RootNode selector;

    RootTreeNode(RootNode root) {
        super(root);
        selector = root;
    }

    @Override
    public List fetchChildren(MetadataCache cache) {
        return (List) cache.getCatalogs()
                    .stream()
                    .map(catalog -> new CatalogNode(selector, (String) catalog))
                    .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
