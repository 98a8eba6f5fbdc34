/*
 * Shows its label with the database icon and expands into TableNode children. These are built from
 * the metadata cache's getTypes result for that label.
 */
package t3.utils.export.tabletree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

// A labelled node whose children are looked up in the metadata cache by that label.
class GroupTreeNode extends AbstractTableNode {
    private final String label;
    final RootNode selector;

    public GroupTreeNode(RootNode root, String label) {
        super(root);
        selector = root;
        this.label = label;
    }

    @Override
    public String getText() {
        return label;
    }

    /**
     * Creates one TableNode per string from getTypes(label, null), passing the selector, this
     * label, null and that string.
     */
    @Override
    public List fetchChildren(MetadataCache cache) {
        return (List) cache.getTypes(label, null)
                    .stream()
                    .map(type -> new TableNode(selector, label, null, (String) type))
                    .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) RootNode.databaseIcon.get();
    }

}
