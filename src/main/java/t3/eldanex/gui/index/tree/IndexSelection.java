/*
 * Pairs an IndexNode with a label and a selected flag, all fixed at construction and exposed only
 * through getters.
 */
package t3.eldanex.gui.index.tree;

public class IndexSelection {
	IndexNode node ;
	String label;
	boolean selected;
	public IndexSelection(IndexNode node,String label,boolean select){
		this.node=node;
		this.label=label;
		this.selected=select;
	}
	
	public IndexNode getNode() {
		return node;
	}
	public String getLabel() {
		return label;
	}
	public boolean isSelected() {
		return selected;
	}

	
	
}
