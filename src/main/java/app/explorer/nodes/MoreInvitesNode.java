/*
 * Leaf placeholder shown as "..." at the end of a truncated invitation list. Activating it asks
 * its parent to show more entries.
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.icons.IconKey;

public class MoreInvitesNode extends TreeNode implements Visitable {

    protected MoreInvitesNode(TreeNode parent) {
        super(parent);
    }

    @Override
    public void refresh() {}

    @Override
    public String getName() {
        return "...";
    }

    @Override
    public IconKey getIcon() {
        return null;
    }

    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    /**
     * Only a ProgressCounter parent reacts, its value growing by 10, so a limit of 10 becomes 20.
     * Any other parent is left unchanged.
     */
    void loadMore() {
        TreeNode parent = getParent();
        if (parent instanceof ProgressCounter)
            ((ProgressCounter) parent).incrementBy(10);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MoreInvitesNode that = (MoreInvitesNode) o;
        // Two placeholders are equal only under the very same parent object, compared by identity.
        // hashCode uses that parent, the class and the name, so equal nodes hash alike.
        return getName().equals(that.getName()) && this.getParent() == that.getParent();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParent(), getClass(), getName());
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitBookmark(this);
    }
}
