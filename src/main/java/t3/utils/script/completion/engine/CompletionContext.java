package t3.utils.script.completion.engine;

import java.util.List;

import t3.utils.completion.ColumnInfo;
import t3.utils.completion.CopyFormat;

/**
 * The completion state the proposal list is built from: the proposals found at the caret, the
 * name typed so far, the caret offset in the analysed text, the whole name around the caret, and
 * whether a "(" follows it.
 */
public class CompletionContext {
	private final List<CopyFormat> elements;

	private final String prefix;

	private final String fullPrefix;

	private final int offset;

	private final boolean methodContext;

	public CompletionContext(final ColumnInfo info) {
		this.elements = info.getItems();
		this.prefix = info.getPrefix();
		this.fullPrefix = info.getFullPrefix();
		this.offset = info.getOffset();
		this.methodContext = info.isMethodContext();
	}

	public List<CopyFormat> getElements() {
		return this.elements;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getFullPrefix() {
		return this.fullPrefix;
	}

	public int getOffset() {
		return this.offset;
	}

	public boolean isMethodContext() {
		return this.methodContext;
	}
}
