/*
 * CommandDescriptor node that also keeps the identifier-name parse context it was made from,
 * passing type, start and parent to the superclass; toString shows the inherited name followed by
 * the symbol's text in brackets.
 */
package t3.utils.completion;

import t3.utils.shell.grammar.parser.ScriptParser.IdentifierNameContext;

public class TypedSymbolNode extends CommandDescriptor {
	private IdentifierNameContext symbol;

	public TypedSymbolNode(final String type, final int start, final CommandDescriptor parent, final IdentifierNameContext symbol) {
		super(type, start, parent);
		this.symbol = symbol;
	}

	public IdentifierNameContext getSymbol() {
		return this.symbol;
	}

	@Override
	public String toString() {
		return this.getName() + "[" + this.symbol.getText() + "]";
	}
}
