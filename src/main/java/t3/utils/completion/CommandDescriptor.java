package t3.utils.completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.apache.commons.text.StringEscapeUtils;

import t3.utils.shell.grammar.parser.ScriptLexer;
import t3.utils.shell.grammar.parser.ScriptParser;

/**
 * One link of a member chain such as db.getCollection("x").find({}).li: its name (for the link
 * being typed, the text up to the caret), where it starts, the link before it, and whether it is
 * called ("find(...)", with the arguments' texts) or indexed ("db['x']"). A root link has no
 * parent. A text link holds the contents of a string the caret is in.
 */
public class CommandDescriptor {
	private final String name;

	private final int start;

	private final CommandDescriptor parent;

	private boolean call;

	private boolean index;

	private boolean text;

	private List<String> arguments = Collections.emptyList();

	/** The whole name the typed part belongs to (the caret may stand inside it). */
	private String fullName;

	/** True when "(" follows the name already, so a method proposal must not add another. */
	private boolean followedByCall;

	public CommandDescriptor(final String name, final int start, final CommandDescriptor parent) {
		this.name = name;
		this.start = start;
		this.parent = parent;
		this.fullName = name;
	}

	public String getName() {
		return this.name;
	}

	public int getStart() {
		return this.start;
	}

	public CommandDescriptor getParent() {
		return this.parent;
	}

	/** Whether the link stands for a known name; an unknown root (e.g. "(a || b).c") does not. */
	public boolean isResolved() {
		return true;
	}

	public boolean isCall() {
		return this.call;
	}

	public boolean isIndex() {
		return this.index;
	}

	public boolean isText() {
		return this.text;
	}

	/** The texts of the call's arguments (whitespace dropped), or the index expression's text. */
	public List<String> getArguments() {
		return this.arguments;
	}

	public String getFullName() {
		return this.fullName;
	}

	public boolean isFollowedByCall() {
		return this.followedByCall;
	}

	public CommandDescriptor getRoot() {
		CommandDescriptor root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

	/** The chain as script text, e.g. db.getCollection("x").find(...). */
	public String toScript() {
		StringBuilder sb = new StringBuilder();
		if (this.parent != null) {
			sb.append(this.parent.toScript());
		}
		if (this.index) {
			sb.append('[').append(StringEscapeUtils.escapeEcmaScript(this.name)).append(']');
		} else {
			if (this.parent != null) {
				sb.append('.');
			}
			sb.append(this.name);
		}
		if (this.call) {
			sb.append('(').append(String.join(", ", this.arguments)).append(')');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toScript();
	}

	/**
	 * The chain of the expression the context belongs to, names cut at the position; null when
	 * the context is no part of a member chain.
	 */
	public static CommandDescriptor fromContext(final ParserRuleContext context, final int position) {
		ParserRuleContext e = context;
		while (e instanceof ScriptParser.IdentifierContext || e instanceof ScriptParser.IdentifierNameContext
				|| e instanceof ScriptParser.ReservedWordContext) {
			e = e.getParent();
		}
		if (!(e instanceof ScriptParser.SingleExpressionContext)) {
			return null;
		}
		return fromExpression((ScriptParser.SingleExpressionContext) e, position);
	}

	private static CommandDescriptor fromExpression(final ScriptParser.SingleExpressionContext e, final int position) {
		if (e instanceof ScriptParser.IdentifierExpressionContext) {
			Token t = e.getStart();
			return named(ParseUtils.getTextBefore(t, position), t.getText(), t.getStartIndex(), null);
		}
		if (e instanceof ScriptParser.MemberDotExpressionContext) {
			ScriptParser.MemberDotExpressionContext m = (ScriptParser.MemberDotExpressionContext) e;
			CommandDescriptor receiver = receiverOf(m.singleExpression());
			ScriptParser.IdentifierNameContext nameContext = m.identifierName();
			if (nameContext == null || nameContext.getStart() == null
					|| nameContext.getStart().getType() == Token.EOF || nameContext.exception != null) {
				return new CommandDescriptor("", Math.min(position, m.getStop().getStopIndex() + 1), receiver);
			}
			Token t = nameContext.getStart();
			// A member keeps the parsed name it was read from.
			CommandDescriptor node = new TypedSymbolNode(ParseUtils.getTextBefore(t, position), t.getStartIndex(), receiver, nameContext);
			node.fullName = t.getText();
			return node;
		}
		if (e instanceof ScriptParser.ArgumentsExpressionContext) {
			ScriptParser.ArgumentsExpressionContext a = (ScriptParser.ArgumentsExpressionContext) e;
			CommandDescriptor callee = fromExpression(a.singleExpression(), Integer.MAX_VALUE);
			if (callee == null) {
				return null;
			}
			callee.call = true;
			List<String> args = new ArrayList<>();
			for (ScriptParser.ArgumentContext arg : a.arguments().argument()) {
				args.add(arg.getText());
			}
			callee.arguments = args;
			return callee;
		}
		if (e instanceof ScriptParser.MemberIndexExpressionContext) {
			ScriptParser.MemberIndexExpressionContext m = (ScriptParser.MemberIndexExpressionContext) e;
			CommandDescriptor receiver = receiverOf(m.singleExpression());
			String key = m.expressionSequence() == null ? "" : m.expressionSequence().getText();
			CommandDescriptor node = new CommandDescriptor(unquote(key), m.getStart().getStartIndex(), receiver);
			node.index = true;
			node.arguments = List.of(key);
			return node;
		}
		return null;
	}

	private static CommandDescriptor receiverOf(final ScriptParser.SingleExpressionContext e) {
		CommandDescriptor receiver = e == null ? null : fromExpression(e, Integer.MAX_VALUE);
		return receiver != null ? receiver : new UnknownNode(e == null ? 0 : e.getStart().getStartIndex(), null);
	}

	private static CommandDescriptor named(String typed, String full, int start, CommandDescriptor parent) {
		CommandDescriptor node = new CommandDescriptor(typed, start, parent);
		node.fullName = full;
		return node;
	}

	/**
	 * The link typed at the token before the caret: a name (after a dot, a member of the chain
	 * before it), nothing after a dot, or an empty root anywhere else. Inside a string that is not
	 * closed, the string's contents so far.
	 */
	public static CommandDescriptor fromToken(final CommonTokenStream tokens, final Token token, final int position) {
		if (token.getType() == ScriptLexer.UnterminatedStringLiteral) {
			String typed = ParseUtils.getTextBefore(token, position);
			return fromText(typed.substring(Math.min(1, typed.length())), ParseUtils.getTextStart(token, position),
					position);
		}
		if (token.getChannel() != Token.DEFAULT_CHANNEL) {
			return NodeFactory.createEmpty(position);
		}
		if (token.getType() == ScriptLexer.Dot || token.getType() == ScriptLexer.QuestionMarkDot) {
			CommandDescriptor node = new CommandDescriptor("", position, chainBefore(tokens, token));
			node.followedByCall = nextIsCall(tokens, token);
			return node;
		}
		if (isName(token)) {
			Token previous = ParseUtils.getPreviousToken(tokens, token);
			CommandDescriptor parent = null;
			if (previous != null
					&& (previous.getType() == ScriptLexer.Dot || previous.getType() == ScriptLexer.QuestionMarkDot)) {
				parent = chainBefore(tokens, previous);
			}
			CommandDescriptor node = named(ParseUtils.getTextBefore(token, position), token.getText(),
					token.getStartIndex(), parent);
			node.followedByCall = nextIsCall(tokens, token);
			return node;
		}
		return NodeFactory.createEmpty(position);
	}

	/** The contents of a string typed so far, as a text link with no parent. */
	public static CommandDescriptor fromText(final String text, final int start, final int position) {
		CommandDescriptor node = new CommandDescriptor(text, start, null);
		node.text = true;
		return node;
	}

	/** The chain of a statement's expression (of its initial value for a declaration); null when it has none. */
	public static CommandDescriptor fromStatement(final ScriptParser.StatementContext statement) {
		if (statement == null || statement.expression() == null) {
			return null;
		}
		ScriptParser.ExpressionContext expression = statement.expression();
		ScriptParser.SingleExpressionContext e = null;
		if (expression.expressionSequence() != null && !expression.expressionSequence().singleExpression().isEmpty()) {
			List<ScriptParser.SingleExpressionContext> all = expression.expressionSequence().singleExpression();
			e = all.get(all.size() - 1);
		} else if (expression.variableDeclaration() != null) {
			List<ScriptParser.VariableDeclaratorContext> declarators = expression.variableDeclaration()
					.variableDeclarator();
			e = declarators.get(declarators.size() - 1).singleExpression();
		}
		while (e instanceof ScriptParser.AssignmentExpressionContext) {
			e = ((ScriptParser.AssignmentExpressionContext) e).singleExpression(1);
		}
		while (e instanceof ScriptParser.AwaitExpressionContext) {
			e = ((ScriptParser.AwaitExpressionContext) e).singleExpression();
		}
		return e == null ? null : fromExpression(e, Integer.MAX_VALUE);
	}

	/** The chain that ends just before the dot token. */
	private static CommandDescriptor chainBefore(final CommonTokenStream tokens, final Token dot) {
		Token last = ParseUtils.getPreviousToken(tokens, dot);
		if (last == null) {
			return new UnknownNode(dot.getStartIndex(), null);
		}
		// Walk back to where the chain starts, stepping over bracketed arguments and indexes.
		int index = last.getTokenIndex();
		int first = -1;
		while (index >= 0) {
			Token t = tokens.get(index);
			if (t.getType() == ScriptLexer.CloseParen || t.getType() == ScriptLexer.CloseBracket) {
				int open = matchBackward(tokens, index);
				if (open < 0) {
					break;
				}
				Token before = ParseUtils.getPreviousToken(tokens, tokens.get(open));
				if (before == null || !(isName(before) || before.getType() == ScriptLexer.CloseParen
						|| before.getType() == ScriptLexer.CloseBracket)) {
					break;
				}
				index = before.getTokenIndex();
			} else if (isName(t)) {
				first = index;
				Token before = ParseUtils.getPreviousToken(tokens, t);
				if (before != null
						&& (before.getType() == ScriptLexer.Dot || before.getType() == ScriptLexer.QuestionMarkDot)) {
					Token receiverEnd = ParseUtils.getPreviousToken(tokens, before);
					if (receiverEnd == null) {
						break;
					}
					index = receiverEnd.getTokenIndex();
				} else {
					break;
				}
			} else {
				break;
			}
		}
		if (first < 0) {
			return new UnknownNode(last.getStartIndex(), null);
		}
		// Then read it forwards up to the dot.
		CommandDescriptor current = null;
		int i = first;
		while (i < dot.getTokenIndex()) {
			Token t = tokens.get(i);
			if (t.getChannel() != Token.DEFAULT_CHANNEL || t.getType() == ScriptLexer.Dot
					|| t.getType() == ScriptLexer.QuestionMarkDot) {
				i++;
			} else if (t.getType() == ScriptLexer.OpenParen && current != null) {
				int close = matchForward(tokens, i, dot.getTokenIndex());
				current.call = true;
				current.arguments = splitArguments(tokens, i, close);
				i = close + 1;
			} else if (t.getType() == ScriptLexer.OpenBracket) {
				int close = matchForward(tokens, i, dot.getTokenIndex());
				List<String> key = splitArguments(tokens, i, close);
				String keyText = key.isEmpty() ? "" : key.get(0);
				current = new CommandDescriptor(unquote(keyText), t.getStartIndex(), current);
				current.index = true;
				current.arguments = key;
				i = close + 1;
			} else if (isName(t)) {
				current = named(t.getText(), t.getText(), t.getStartIndex(), current);
				i++;
			} else {
				break;
			}
		}
		return current;
	}

	private static boolean nextIsCall(final CommonTokenStream tokens, final Token token) {
		Token next = ParseUtils.getNextToken(tokens, token);
		if (next != null && isName(next) && token.getType() != ScriptLexer.Identifier && !isName(token)) {
			next = ParseUtils.getNextToken(tokens, next);
		}
		return next != null && next.getType() == ScriptLexer.OpenParen;
	}

	/** The index of the opener matching the closer at the index; -1 when it has none. */
	private static int matchBackward(final CommonTokenStream tokens, final int closeIndex) {
		int depth = 0;
		for (int i = closeIndex; i >= 0; i--) {
			int type = tokens.get(i).getType();
			if (type == ScriptLexer.CloseParen || type == ScriptLexer.CloseBracket || type == ScriptLexer.CloseBrace) {
				depth++;
			} else if (type == ScriptLexer.OpenParen || type == ScriptLexer.OpenBracket
					|| type == ScriptLexer.OpenBrace) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The index of the closer matching the opener at the index, or the limit when it is not closed before it. */
	private static int matchForward(final CommonTokenStream tokens, final int openIndex, final int limit) {
		int depth = 0;
		for (int i = openIndex; i < limit; i++) {
			int type = tokens.get(i).getType();
			if (type == ScriptLexer.OpenParen || type == ScriptLexer.OpenBracket || type == ScriptLexer.OpenBrace) {
				depth++;
			} else if (type == ScriptLexer.CloseParen || type == ScriptLexer.CloseBracket
					|| type == ScriptLexer.CloseBrace) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return limit;
	}

	/** The texts of the top-level comma-separated parts between the brackets (hidden tokens dropped). */
	private static List<String> splitArguments(final CommonTokenStream tokens, final int open, final int close) {
		List<String> args = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		int depth = 0;
		for (int i = open + 1; i < close; i++) {
			Token t = tokens.get(i);
			if (t.getChannel() != Token.DEFAULT_CHANNEL) {
				continue;
			}
			int type = t.getType();
			if (type == ScriptLexer.OpenParen || type == ScriptLexer.OpenBracket || type == ScriptLexer.OpenBrace) {
				depth++;
			} else if (type == ScriptLexer.CloseParen || type == ScriptLexer.CloseBracket
					|| type == ScriptLexer.CloseBrace) {
				depth--;
			}
			if (depth == 0 && type == ScriptLexer.Comma) {
				args.add(current.toString());
				current.setLength(0);
			} else {
				current.append(t.getText());
			}
		}
		if (current.length() > 0) {
			args.add(current.toString());
		}
		return args;
	}

	/** A name token: an identifier or a word (keywords serve as member names too). */
	static boolean isName(final Token token) {
		return token.getType() != Token.EOF && token.getText() != null
				&& token.getText().matches("[A-Za-z_$][A-Za-z0-9_$]*");
	}

	/** The value of a string literal's text; other text is returned as it is. */
	public static String unquote(final String literal) {
		if (literal != null && literal.length() >= 2
				&& (literal.startsWith("\"") && literal.endsWith("\"") || literal.startsWith("'") && literal.endsWith("'"))) {
			return StringEscapeUtils.unescapeEcmaScript(literal.substring(1, literal.length() - 1));
		}
		return literal;
	}
}
