/*
 * Holds a piece of text with its start and end offsets, set once by the constructor and read
 * through getters.
 */
package t3.utils.completion;

public class TextSpan {
	String text;

	int start;

	int end;

	public TextSpan(final String text, final int start, final int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public String getText() {
		return this.text;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}
}
