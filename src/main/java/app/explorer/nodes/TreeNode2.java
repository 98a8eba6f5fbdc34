package app.explorer.nodes;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import t3.repositories.LocalGitRepository;
import t3.utils.gui.icons.IconKey;

/**
 * Base of explorer tree nodes; each node holds only a link to its parent, and a node whose parent
 * is null is the top of the tree.
 */
public abstract class TreeNode2 {

	private TreeNode2 parent;

	protected TreeNode2(TreeNode2 parent) {
		this.parent = parent;
	}

	public abstract void refresh();

	public TreeNode2 getParent() {
		return parent;
	}

	/**
	 * A null replacement moves the node under the given default folder rather than detaching it.
	 */
	protected void replaceParent(TreeNode2 replacement, TreeNode2 defaultFolder) {
		this.parent = replacement == null ? defaultFolder : replacement;
	}

	public abstract String getName();

	public abstract IconKey getIcon();

	public abstract boolean hasChildren();

	public abstract Collection getChildren();

	public abstract boolean isContainer();

	public boolean isSelectable() {
		return true;
	}

	public boolean isLeaf() {
		return false;
	}

	/**
	 * A disabled node is drawn greyed (NodeLabelProvider); nodes are enabled unless they say
	 * otherwise.
	 */
	public boolean isDisabled() {
		return false;
	}

	/**
	 * A node is local when the folder it sits in holds this computer's own resources.
	 */
	public boolean isLocal() {
		ConnectionFolder folder = findConnectionNode();
		return folder != null && folder.isLocal();
	}

	/**
	 * A node can be changed unless the folder it sits in is read-only.
	 */
	public boolean isEditable() {
		ConnectionFolder folder = findConnectionNode();
		return folder == null || folder.isEditable();
	}

	/**
	 * Two nodes count as the same when their icons are equal and their names match ignoring case
	 * and surrounding whitespace; null names compare as empty.
	 */
	boolean isSameAs(TreeNode2 that) {
		boolean isSameIcon = Objects.equals(this.getIcon(),that.getIcon());

		boolean isTrimmedSameName =
				Strings.nullToEmpty(this.getName()).trim().equalsIgnoreCase(Strings.nullToEmpty(that.getName()).trim());

		return isSameIcon && isTrimmedSameName;
	}

	/**
	 * True for a node with no parent and for any node whose chain of parents reaches the top
	 * without passing through a shared folder (ConnectionNode).
	 */
	public boolean isRoot() {
		return getParent() == null || !(getParent() instanceof ConnectionNode) && getParent().isRoot();
	}

	public boolean isTableNode() {
		return findConnectionNode() instanceof LocalGitRepository;
	}

	public TreeNode2 getRootNode() {
		TreeNode2 myParent = getParent();
		if(myParent == null)
			return this;
		else
			return myParent.getRootNode();
	}

	/**
	 * Walks up from this node and returns the nearest ConnectionFolder, itself included, or null
	 * when none exists.
	 */
	ConnectionFolder findConnectionNode() {
		TreeNode2 node = this;
		if(node instanceof ConnectionFolder) {
			return (ConnectionFolder)node;
		}

		TreeNode2 parent = getParent();
		if(parent instanceof ConnectionFolder){
			return (ConnectionFolder)parent;
		} else if(parent == null) {
			return null;
		} else {
			return parent.findConnectionNode();
		}
	}

	/**
	 * Nodes that do not implement Visitable are skipped without notice.
	 */
	public void acceptVisitor(NodeVisitor visitor) {
		if(this instanceof Visitable) {
			((Visitable) this).accept(visitor);
		}
	}
}
