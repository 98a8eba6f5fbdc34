package t3.utils.completion;

import t3.utils.script.parser.nodes.TextNode;

/**
 * A command descriptor that also carries the parsed symbol node. toString needs that symbol to be
 * non-null.
 */
public class TypedSymbolNode extends CommandDescriptor {
	private TextNode symbol;

	public TypedSymbolNode(final String type, final int start, final CommandDescriptor parent, final TextNode symbol) {
		super(type, start, parent);
		this.symbol = symbol;
	}

	public TextNode getSymbol() {
		return this.symbol;
	}

	@Override
	public String toString() {
		return this.getName() + "[" + this.symbol.getText() + "]";
	}
}
