/*
 * CommandDescriptor with an empty type that always reports itself unresolved and prints as
 * <unknown>.
 */
package t3.utils.completion;

public class UnknownNode extends CommandDescriptor {
	public UnknownNode(int start, final CommandDescriptor parent) {
		super("", start, parent);
	}

	@Override
	public boolean isResolved() {
		return false;
	}

	@Override
	public String toString() {
		return "<unknown>";
	}
}
