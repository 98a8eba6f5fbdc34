/*
 * Tree node that wraps one Item. Name, icon and container flag come from the item. Children are
 * looked up by item id through the IdFormatter singleton and wrapped as new nodes with this node
 * as their parent.
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.tasks.IdFormatter;
import t3.items.Item;
import t3.utils.gui.icons.IconKey;

public class ItemTreeNode extends TreeNode2 implements Visitable {
	private final Item item;

	public ItemTreeNode(Item item, TreeNode2 parent) {
		super(parent);
		this.item = item;
	}

	@Override
	public void refresh() {
	}

	public String getKey() {
		return getItem().getKey();
	}

	public Item getItem() {
		return this.item;
	}

	@Override
	public String getName() {
		return item.getName();
	}

	@Override
	public IconKey getIcon() {
		return item.getIcon();
	}

	@Override
	public Collection getChildren() {
		// Each call queries again and builds new node objects, so a viewer can match old and new
		// children only through the equals and hashCode below.
		if(item.isContainer()) {
			return IdFormatter
					.getInstance()
					.findChildren(item.getId()).stream()
					.map(s -> new ItemTreeNode(s,this))
					.toList();
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public boolean equals(Object that) {
		if(this == that)
			return true;
		else if(that instanceof ItemTreeNode) {
			ItemTreeNode thatNode = (ItemTreeNode)that;
			// Equal item plus equal parent make two separately built nodes count as the same tree
			// element.
			return Objects.equals(this.item, thatNode.item)
					&& Objects.equals(this.getParent(), thatNode.getParent());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.item, this.getParent());
	}

	@Override
	public boolean isContainer() {
		return item.isContainer();
	}

	@Override
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	@Override
	public void accept(NodeVisitor v) {
		v.visitTask(this);
	}
}
