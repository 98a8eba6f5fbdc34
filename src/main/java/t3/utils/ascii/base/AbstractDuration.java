/*
 * Formats a millisecond duration as milliseconds, tenths of a second, whole seconds or minutes and
 * seconds, and keeps both the number and the text.
 */
package t3.utils.ascii.base;

import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractDuration extends AbstractText {

	private long millis;

	protected AbstractDuration(DiagramContext parent) {
		super(parent);
	}

	public void setMillis(long millis) {
		this.millis = millis;

		String text;
		if (millis < 100) {
			text = String.format("%dms", millis);

		} else if (millis < 10000) {
			// Adding 50 rounds to the nearest tenth; e.g. 1260 becomes 1310, which prints "1.3s".
			long m = millis + 50L;
			text = String.format("%d.%ds", m / 1000, (m % 1000) / 100);

		} else if (millis < 60000) {
			text = String.format("%ds", (millis + 500L) / 1000);
			
		} else {
			// Adding 500 rounds to the nearest second; e.g. 61600 becomes 62100, which prints
			// "1m02s".
			long m = millis + 500L;
			text = String.format("%dm%02ds", m/1000/60, (m/1000) % 60);
		}
		setText(text);
	}

	protected long getMillis() {
		return millis;
	}
}
