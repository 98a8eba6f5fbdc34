/*
 * Turns a count into short text with a K, M or G suffix, keeping the raw number here and the text
 * in AbstractText.
 */
package t3.utils.ascii.base;

import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractCount extends AbstractText {

	private long count;
	
	protected AbstractCount(DiagramContext parent) {
		super(parent);
	}

	public void setCount(long count) {
		this.count = count;

		String text;
		// The magnitude is the digit count minus one, and it picks the format; e.g. 12345 has
		// magnitude 4 and prints 12345/1000 as "12K".
		switch (magnitudeOf(count)) {
			case 0:
			case 1:
			case 2:
				text = String.format("%d", count);
				break;
			case 3:
				// Magnitudes 3, 6 and 9 keep one decimal, e.g. 1500 prints as "1.5K".
				text = String.format("%.1fK", count / 1E3);
				break;
			case 4:
			case 5:
				text = String.format("%dK", count / 1000);
				break;
			case 6:
				text = String.format("%.1fM", count / 1E6);
				break;
			case 7:
			case 8:
				text = String.format("%dM", count / 1000000);
				break;
			case 9:
				text = String.format("%.1fG", count / 1E9);
				break;
			case 10:
			case 11:
				text = String.format("%dG", count / 1000000000);
				break;
			default:
				// Twelve or more digits print as infinity.
				text = "∞";
		}
		setText(text);
	}

	protected long getCount() {
		return count;
	}

	public static int magnitudeOf(long value) {
		// Zero and negative values get magnitude 0, so they print in full.
		return value > 0 ? (int) Math.floor(Math.log10(value)) : 0;
	}
}
