/*
 * Tour anchor choices; the tutorials pass NONE for their centred welcome and finish views.
 */
package t3.eldanex.gui.tour;

public enum Placement {
	NONE, TOP, TOP_RIGHT, BOTTOM, BOTTOM_RIGHT
}
