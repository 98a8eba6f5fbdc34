package t3.utils.completion;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.shell.grammar.parser.ScriptLexer;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;

/**
 * Offsets, tokens and rule contexts of a parsed script around a caret. Token positions are
 * character offsets; an end position is the offset of a token's last character.
 */
public class ParseUtils {

	public static int getStartPosition(Token token) {
		return token.getStartIndex();
	}

	public static int getEndPosition(Token token) {
		return token.getStopIndex();
	}

	/** The context's last token, or its first when it holds none (an empty error context). */
	public static Token getLastToken(ParserRuleContext context) {
		Token stop = context.getStop();
		return stop != null && stop.getTokenIndex() >= context.getStart().getTokenIndex() ? stop : context.getStart();
	}

	/** The nearest token before this one on the default channel, or null at the start. */
	public static Token getPreviousToken(CommonTokenStream tokens, Token token) {
		for (int i = token.getTokenIndex() - 1; i >= 0; i--) {
			Token t = tokens.get(i);
			if (t.getChannel() == Token.DEFAULT_CHANNEL) {
				return t;
			}
		}
		return null;
	}

	/** The nearest token after this one on the default channel, or null at the end. */
	public static Token getNextToken(CommonTokenStream tokens, Token token) {
		for (int i = token.getTokenIndex() + 1; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF) {
				return null;
			}
			if (t.getChannel() == Token.DEFAULT_CHANNEL) {
				return t;
			}
		}
		return null;
	}

	/** The token's text up to the caret; all of it when the caret is at or past its end. */
	public static String getTextBefore(Token token, int position) {
		String text = token.getText();
		int length = Math.max(0, Math.min(text.length(), position - token.getStartIndex()));
		return text.substring(0, length);
	}

	/** Where a string token's content starts: after its opening quote. */
	public static int getTextStart(Token token, int position) {
		return Math.min(token.getStartIndex() + 1, position);
	}

	/** The token (on any channel) holding the character at the offset; null before the text or at its end. */
	public static Token findTokenAt(ScriptContext context, CommonTokenStream tokens, int position) {
		if (position < 0) {
			return null;
		}
		tokens.fill();
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF) {
				break;
			}
			if (t.getStartIndex() <= position && position <= t.getStopIndex()) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Strings count as string contents only while the caret is before the closing quote; after it
	 * the caret is in code again.
	 */
	public static TokenKind getTokenKind(CommonTokenStream tokens, Token token, int position) {
		if (token == null) {
			return TokenKind.Code;
		}
		boolean inside = position <= token.getStopIndex();
		switch (token.getType()) {
			case ScriptLexer.StringLiteral:
				if (!inside) {
					return TokenKind.Code;
				}
				return token.getText().startsWith("'") ? TokenKind.TerminatedSingleQuoteStringLiteral
						: TokenKind.TerminatedDoubleQuoteStringLiteral;
			case ScriptLexer.UnterminatedStringLiteral:
				return token.getText().startsWith("'") ? TokenKind.UnterminatedSingleQuoteStringLiteral
						: TokenKind.UnterminatedDoubleQuoteStringLiteral;
			case ScriptLexer.TemplateStringLiteral:
				return inside ? TokenKind.TemplateStringLiteral : TokenKind.Code;
			case ScriptLexer.RegularExpressionLiteral:
				return inside ? TokenKind.RegularExpressionLiteral : TokenKind.Code;
			case ScriptLexer.SingleLineComment:
				return TokenKind.Comment;
			case ScriptLexer.MultiLineComment:
				return inside ? TokenKind.Comment : TokenKind.Code;
			default:
				return TokenKind.Code;
		}
	}

	/** True when the caret stands right after the token, or there is no token before it. */
	public static boolean isAtBoundary(CommonTokenStream tokens, Token token, int position) {
		return token == null || position == token.getStopIndex() + 1;
	}

	/** True when only white space and line breaks stand between the token and the caret. */
	public static boolean isWhitespaceUntil(Token token, int position, CommonTokenStream tokens) {
		for (int i = token.getTokenIndex() + 1; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF || t.getStartIndex() >= position) {
				break;
			}
			if (t.getType() != ScriptLexer.WhiteSpaces && t.getType() != ScriptLexer.LineTerminator) {
				return false;
			}
		}
		return true;
	}

	/** The parent rule context; null at the root. */
	public static ParserRuleContext getEnclosingContext(ParserRuleContext context) {
		return context.getParent();
	}

	/** The innermost context under (or equal to) the given one that holds the token. */
	public static ParserRuleContext findContextAt(ParserRuleContext context, Token token) {
		if (context == null || token == null || !holds(context, token.getTokenIndex())) {
			return null;
		}
		ParserRuleContext found = context;
		boolean descended = true;
		while (descended) {
			descended = false;
			for (int i = 0; i < found.getChildCount(); i++) {
				ParseTree child = found.getChild(i);
				if (child instanceof ParserRuleContext && holds((ParserRuleContext) child, token.getTokenIndex())) {
					found = (ParserRuleContext) child;
					descended = true;
					break;
				}
			}
		}
		return found;
	}

	/** The nearest context holding the token (itself included) that is of the type; null when none is. */
	public static ParserRuleContext findAncestorOfType(ParserRuleContext root, Token token, Class type) {
		ParserRuleContext context = findContextAt(root, token);
		while (context != null && !type.isInstance(context)) {
			context = context.getParent();
		}
		return context;
	}

	/**
	 * ExactPosition: the innermost context whose text spans the offset (its end included, so a
	 * caret right after a closing brace is still in the object). ClosestToTheLeft: the innermost
	 * context of the last code token that starts before the offset.
	 */
	public static ParserRuleContext findContext(ScriptContext root, CommonTokenStream tokens, int position,
			LookupMode mode) {
		if (mode == LookupMode.ExactPosition) {
			ParserRuleContext found = root;
			boolean descended = true;
			while (descended) {
				descended = false;
				for (int i = 0; i < found.getChildCount(); i++) {
					ParseTree child = found.getChild(i);
					if (child instanceof ParserRuleContext && spans((ParserRuleContext) child, position)) {
						found = (ParserRuleContext) child;
						descended = true;
						break;
					}
				}
			}
			return found;
		}
		Token left = null;
		tokens.fill();
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF || t.getStartIndex() >= position) {
				break;
			}
			if (t.getChannel() == Token.DEFAULT_CHANNEL && t.getStopIndex() >= t.getStartIndex()) {
				left = t;
			}
		}
		ParserRuleContext found = left == null ? null : findContextAt(root, left);
		return found == null ? root : found;
	}

	private static boolean holds(ParserRuleContext context, int tokenIndex) {
		Token start = context.getStart();
		Token stop = getLastToken(context);
		return start != null && start.getTokenIndex() <= tokenIndex && tokenIndex <= stop.getTokenIndex();
	}

	private static boolean spans(ParserRuleContext context, int position) {
		Token start = context.getStart();
		Token stop = getLastToken(context);
		return start != null && start.getType() != Token.EOF && start.getStartIndex() < position
				&& position <= stop.getStopIndex() + 1;
	}
}
