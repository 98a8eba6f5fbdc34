package t3.utils.completion;

import java.util.List;

/**
 * What CommandAnalyzer.complete found at a caret: the proposals, the name typed so far (matched
 * against the proposals), the whole name the caret stands in, the caret offset, and whether a
 * "(" follows already (method proposals then insert the bare name).
 */
public class ColumnInfo {
	private List<CopyFormat> items;

	private final String prefix;

	private final String fullPrefix;

	private final int offset;

	private final boolean methodContext;

	public ColumnInfo(final List<CopyFormat> items, final String prefix, final String fullPrefix, final int offset,
			final boolean methodContext) {
		this.items = items;
		this.prefix = prefix;
		this.fullPrefix = fullPrefix;
		this.offset = offset;
		this.methodContext = methodContext;
	}

	public List<CopyFormat> getItems() {
		return this.items;
	}

	public void setItems(final List<CopyFormat> items) {
		this.items = items;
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
