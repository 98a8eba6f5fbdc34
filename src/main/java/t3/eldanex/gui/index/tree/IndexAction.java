package t3.eldanex.gui.index.tree;

/*****
 *  here are the available actions
 *
 */
public enum IndexAction {
	/**
	 * HIDE_UN_HIDE sits alongside separate HIDE and UNHIDE values.
	 */
	ADD , HIDE_UN_HIDE , HIDE, UNHIDE,DROP ,DROP_AND_RECREATE, PASTE;
}
