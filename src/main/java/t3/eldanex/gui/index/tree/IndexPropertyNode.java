/*
 * Holds one text line shown under an IndexNode in the index tree, together with a link back to
 * that node so the tree can find the parent of the line.
 */
package t3.eldanex.gui.index.tree;

public class IndexPropertyNode {

	private final IndexNode parent;
	private final String text;

	public IndexPropertyNode(IndexNode parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	public IndexNode getParent() {
		return parent;
	}

	public String getText() {
		return text;
	}

}
