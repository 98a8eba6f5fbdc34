package t3.utils.completion;

import java.util.List;

/**
 * The call or index access the caret stands in: how it is accessed, the callee, which argument
 * the caret is in (the count of commas after the opener) and the delimiters left open after that,
 * first to last (e.g. "find({a: {" gives Brace, Colon, Brace).
 */
public class ColumnNode {
	private final AccessKind accessKind;

	private final CommandDescriptor callee;

	private final int argumentIndex;

	private final List<DelimiterKind> delimiters;

	public ColumnNode(final AccessKind accessKind, final CommandDescriptor callee, final int argumentIndex,
			final List delimiters) {
		this.accessKind = accessKind;
		this.callee = callee;
		this.argumentIndex = argumentIndex;
		this.delimiters = delimiters;
	}

	public AccessKind getAccessKind() {
		return this.accessKind;
	}

	public CommandDescriptor getCallee() {
		return this.callee;
	}

	public int getArgumentIndex() {
		return this.argumentIndex;
	}

	public List<DelimiterKind> getDelimiters() {
		return this.delimiters;
	}
}
