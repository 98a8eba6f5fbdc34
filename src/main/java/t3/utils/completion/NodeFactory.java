package t3.utils.completion;

/**
 * Creates the descriptors that stand for no typed text.
 */
public class NodeFactory {

	/** A root node with an empty name at the offset: every top-level name is proposed. */
	public static CommandDescriptor createEmpty(int position) {
		return new CommandDescriptor("", position, null);
	}
}
