/*
 * Captures what surrounds the caret in a parsed script and derives completion facts from it.
 * create finds the enclosing rule context, the token just left of the caret, its TokenKind and a
 * boundary flag, and fixes them in an instance whose fields are never reassigned. getNode first
 * runs isCompletionAllowed, then builds a CommandDescriptor from the context, the token or the
 * text typed so far. getCallContext walks tokens leftwards through enclosing contexts to find the
 * call or index access around the caret, and findPrecedingToken finds the receiver before a dot.
 * All of them read the same token stream and caret position.
 */
package t3.utils.completion;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringUtils;

import t3.utils.shell.grammar.parser.ScriptLexer;
import t3.utils.shell.grammar.parser.ScriptParser.ArgumentsContext;
import t3.utils.shell.grammar.parser.ScriptParser.ArgumentsExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ArrayLiteralContext;
import t3.utils.shell.grammar.parser.ScriptParser.BlockContext;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionSequenceContext;
import t3.utils.shell.grammar.parser.ScriptParser.MemberIndexExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.NumericLiteralContext;
import t3.utils.shell.grammar.parser.ScriptParser.ObjectLiteralContext;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;
import t3.utils.shell.grammar.parser.ScriptParser.SingleExpressionContext;

public class CompletionContext {
	/**
	 * Lexical category of the caret token; getNode uses it to choose how the descriptor is built.
	 */
	private TokenKind kind;

	private ParserRuleContext context;

	private CommonTokenStream tokens;

	/**
	 * Token covering the character just before the caret, found at position - 1; it may be null,
	 * and each use below is guarded by a null check.
	 */
	private Token token;

	boolean atBoundary;

	/**
	 * Caret offset, compared directly against the positions ParseUtils reports for tokens.
	 */
	private int position;

	private CompletionContext(final TokenKind kind, final boolean atBoundary, final ParserRuleContext context,
			final CommonTokenStream tokens, final Token token, final int position) {
		this.kind = kind;
		this.atBoundary = atBoundary;
		this.context = context;
		this.tokens = tokens;
		this.token = token;
		this.position = position;
	}

	public TokenKind getKind() {
		return this.kind;
	}

	public boolean isAtBoundary() {
		return this.atBoundary;
	}

	public ParserRuleContext getContext() {
		return this.context;
	}

	public CommonTokenStream getTokens() {
		return this.tokens;
	}

	public Token getToken() {
		return this.token;
	}

	public int getPosition() {
		return this.position;
	}

	public CommandDescriptor getNode() {
		if (!this.isCompletionAllowed()) {
			return null;
		} else {
			// Default result for kinds with no branch below, and for Code when neither the context
			// nor the token yields a descriptor.
			CommandDescriptor node = NodeFactory.createEmpty(this.position);
			if (this.kind == TokenKind.Code) {
				// The rule context is tried first; the token is the fallback only when fromContext
				// returns null.
				CommandDescriptor tmp = CommandDescriptor.fromContext(this.context, this.position);
				if (tmp != null) {
					node = tmp;
				} else if (this.token != null) {
					node = CommandDescriptor.fromToken(this.tokens, this.token,
							this.position);
				}
			} else if ((this.kind == TokenKind.TerminatedDoubleQuoteStringLiteral
					|| this.kind == TokenKind.TerminatedSingleQuoteStringLiteral) && this.token != null) {
				// drop the opening quote
				String text = ParseUtils.getTextBefore(this.token, this.position);
				// Math.min keeps substring legal when the text before the caret is empty: "'ab"
				// becomes "ab", while "" stays "".
				node = CommandDescriptor.fromText(text.substring(Math.min(1, text.length())),
						ParseUtils.getTextStart(this.token, this.position), this.position);
			} else if ((this.kind == TokenKind.UnterminatedSingleQuoteStringLiteral
					|| this.kind == TokenKind.UnterminatedDoubleQuoteStringLiteral) && this.token != null) {
				// Unterminated strings are described from the token itself, with no quote trimming
				// here.
				node = CommandDescriptor.fromToken(this.tokens, this.token,
						this.position);
			}

			return node;
		}
	}

	/**
	 * Returns the token before the previous token only when the previous token is a dot and that
	 * earlier token starts an expression (the receiver). Otherwise returns null.
	 */
	public Token findPrecedingToken() {
		Token t = null;
		if (this.token != null) {
			t = ParseUtils.getPreviousToken(this.tokens, this.token);
		}

		int index = -1;
		if (t != null) {
			index = t.getTokenIndex();
		}

		// index > 0 guarantees a token exists before the dot for tokens.get(index - 1).
		if (index > 0 && t.getType() == ScriptLexer.Dot) {
			Token maybeColon = this.tokens.get(index - 1);
			ParserRuleContext parseTreeRoot;
			// Climbs to the tree root so the ancestor search covers the whole script, not only the
			// caret's context.
			for (parseTreeRoot = this.context; parseTreeRoot.getParent() != null; parseTreeRoot = parseTreeRoot
					.getParent()) {
			}

			SingleExpressionContext expression = (SingleExpressionContext) ParseUtils.findAncestorOfType(parseTreeRoot, maybeColon,
					SingleExpressionContext.class);
			if (expression != null && expression.getStart() == maybeColon) {
				return maybeColon;
			}
		}

		return null;
	}

	/**
	 * Raw map from the opener types 9, 5 and 7 (Brace, Bracket and Parenthesis in delimiterKinds)
	 * to their partner types 11, 6 and 8.
	 */
	private static final Map closingTokenTypes = new HashMap();

	/**
	 * Turns each token type left on the walk's stack into the DelimiterKind reported in the
	 * ColumnNode.
	 */
	private static final Map delimiterKinds;

	static {
		closingTokenTypes.put(9, 11);
		closingTokenTypes.put(5, 6);
		closingTokenTypes.put(7, 8);

		delimiterKinds = new HashMap();
		delimiterKinds.put(9, DelimiterKind.Brace);
		delimiterKinds.put(5, DelimiterKind.Bracket);
		delimiterKinds.put(7, DelimiterKind.Parenthesis);
		delimiterKinds.put(16, DelimiterKind.Colon);
		delimiterKinds.put(13, DelimiterKind.Comma);
	}

	/**
	 * Returns null when no identifier followed by an unmatched 7 or 5 opener is found in any
	 * enclosing context. tokenTypeStack holds the unmatched delimiters seen so far, collected from
	 * the caret leftwards and prepended, so the farthest sits at the front.
	 */
	public ColumnNode getCallContext() {
		Token opener = null;
		AccessKind accessKind = null;
		List tokenTypeStack = new LinkedList();
		Token current = null;
		ParserRuleContext currentContext = this.context;
		Token previous = null;

		// Walk backwards through the enclosing contexts, tracking bracket nesting, until the
		// token that opens the surrounding call or index access is found.
		while (currentContext != null && opener == null) {
			int stop = currentContext.getStop().getTokenIndex();
			int start = currentContext.getStart().getTokenIndex();
			// The scan starts no later than the caret token; on later contexts it resumes just
			// left of the last token already scanned, so no token is visited twice.
			if (this.token != null && stop > this.token.getTokenIndex()) {
				stop = this.token.getTokenIndex();
			}

			if (current != null) {
				stop = current.getTokenIndex() - 1;
			}

			for (int i = stop; i >= start; --i) {
				Token candidate = this.tokens.get(i);
				int t = candidate.getType();
				// Meeting an opener pushes it and, if its partner is on the stack, drops the
				// opener with everything up to and including the first partner, so a closed pair
				// such as (x, y) and its inner commas stop counting.
				if (closingTokenTypes.keySet().contains(t)) {
					tokenTypeStack.add(0, t);
					int openingIndex = tokenTypeStack.indexOf(closingTokenTypes.get(t));
					if (openingIndex >= 0) {
						tokenTypeStack = tokenTypeStack.subList(openingIndex + 1, tokenTypeStack.size());
					}
				} else if (closingTokenTypes.values().contains(t)) {
					// Partners, commas (13) and colons (16) are pushed as met, with no matching at
					// this point.
					tokenTypeStack.add(0, t);
				} else if (13 == t) {
					tokenTypeStack.add(0, t);
				} else if (16 == t) {
					tokenTypeStack.add(0, t);
				} else if (ScriptLexer.Identifier == t && previous != null) {
					// previous is the nearest non-blank token to the right of the identifier. When
					// it is the unmatched opener at the stack front, the identifier names the call
					// (7) or the indexed value (5). Example: in f(a, b, with the caret at the end,
					// the stack is [7, 13, 13] when f is met, giving FunctionCall.
					int prevType = previous.getType();
					if (!tokenTypeStack.isEmpty() && (Integer) tokenTypeStack.get(0) == prevType) {
						if (prevType == 7) {
							accessKind = AccessKind.FunctionCall;
							opener = candidate;
							break;
						}

						if (prevType == 5) {
							accessKind = AccessKind.IndexAccess;
							opener = candidate;
							break;
						}
					}
				}

				// Blank and newline tokens still move current, so the next context resumes left of
				// them, but they never become previous.
				current = candidate;
				String text = current.getText();
				if (!"\n".equals(text) && !"\r".equals(text) && StringUtils.isNotBlank(text)) {
					previous = current;
				}
			}

			if (opener == null) {
				// Without an opener the walk widens to the enclosing context.
				currentContext = ParseUtils.getEnclosingContext(currentContext);
			}
		}

		ColumnNode info = null;
		// currentContext is non-null here only when the loop stopped on an opener, so opener is
		// set.
		if (currentContext != null) {
			CommandDescriptor tmp = CommandDescriptor.fromContext(ParseUtils.findContextAt(currentContext, opener),
					Integer.MAX_VALUE);
			if (tmp == null) {
				// A call the parser could not make out (the script is being typed) is read from its tokens.
				tmp = CommandDescriptor.fromToken(this.tokens, opener, Integer.MAX_VALUE);
			}
			int commaCount = 0;

			// Index 0 is the opener, so this counts the commas directly after it and stops at the
			// first other entry; [7, 13, 13] gives 2, while a colon before any comma gives 0.
			for (int j = 1; j < tokenTypeStack.size() && (Integer) tokenTypeStack.get(j) == 13; ++j) {
				++commaCount;
			}

			// Everything after the opener, mapped to delimiter kinds in source order; the types
			// 11, 6 and 8 have no entry and map to null.
			List delimiterStack = (List) tokenTypeStack.stream().skip(1L).map(delimiterKinds::get)
					.collect(Collectors.toList());
			info = new ColumnNode(accessKind, tmp, commaCount, delimiterStack);
		}

		return info;
	}

	/**
	 * The checks run in order and later ones replace earlier results. The index-access check and
	 * the array...call-expression chain overwrite whatever the gap and arguments checks
	 * decided.
	 */
	private boolean isCompletionAllowed() {
		boolean allowed = true;
		Token lastToken = ParseUtils.getLastToken(this.context);
		int end = ParseUtils.getEndPosition(lastToken);
		// More than one character past the context's last token, completion is allowed only inside
		// a block or across pure whitespace.
		if (this.position - end > 1) {
			allowed = this.context instanceof BlockContext
					|| ParseUtils.isWhitespaceUntil(lastToken, this.position, this.tokens);
		} else if (this.context instanceof ArgumentsContext) {
			// In an argument list, a last token of type 8 (partner of 7) that ends before the
			// caret blocks completion; at or before its end it is allowed.
			allowed = lastToken.getType() != 8 || end >= this.position;
		}

		if (this.context instanceof MemberIndexExpressionContext) {
			// Same rule with type 6, the partner of 5.
			allowed = lastToken.getType() != 6 || end >= this.position;
		}

		if (this.context instanceof ArrayLiteralContext) {
			allowed = lastToken.getType() != 6 || end >= this.position;
		} else if (this.context instanceof ObjectLiteralContext) {
			// Same rule with type 11, the partner of 9.
			allowed = lastToken.getType() != 11 || end >= this.position;
		} else if (this.context instanceof NumericLiteralContext) {
			// Numeric literals never get completion.
			allowed = false;
		} else if (this.context instanceof ExpressionSequenceContext) {
			Interval interval = ((ParseTree) ((ExpressionSequenceContext) this.context).children.get(0))
					.getSourceInterval();
			Token firstTokenInInterval = this.tokens.get(interval.a);
			Token lastTokenInInterval = this.tokens.get(interval.b);
			// The caret must lie within the first child's span, with one extra position after it;
			// a span from 4 to 9 accepts positions 4 through 10.
			allowed = this.position >= ParseUtils.getStartPosition(firstTokenInInterval)
					&& this.position <= ParseUtils.getEndPosition(lastTokenInInterval) + 1;
		} else if (this.context instanceof ArgumentsExpressionContext) {
			ArgumentsExpressionContext memberExpression = (ArgumentsExpressionContext) this.context;
			if (memberExpression.arguments() != null) {
				Interval interval = getFirstChild(memberExpression.arguments()).getSourceInterval();
				Token firstTokenInInterval = this.tokens.get(interval.a);
				Token lastTokenInInterval = this.tokens.get(interval.b);
				// Here the test is inverted: the caret is allowed only before the first argument
				// child or more than one position past its end.
				allowed = this.position < ParseUtils.getStartPosition(firstTokenInInterval)
						|| this.position > ParseUtils.getEndPosition(lastTokenInInterval) + 1;
			}
		}

		// After a closed string the caret must not be past its closing quote.
		if (allowed && this.token != null && this.token.getType() == ScriptLexer.StringLiteral) {
			int tokenEndPosition = ParseUtils.getEndPosition(this.token);
			// A string token ending at 12 allows position 12 but not 13.
			allowed = this.position - tokenEndPosition < 1;
		}

		return allowed;
	}

	public static CompletionContext create(ScriptContext context, CommonTokenStream tokens, int position) {
		ParserRuleContext contextObject = findContext(context, tokens, position);
		// Looking at position - 1 makes a caret placed right after a word find that word, not
		// whatever follows it.
		Token token = ParseUtils.findTokenAt(context, tokens, position - 1);
		TokenKind kind = ParseUtils.getTokenKind(tokens, token, position);
		boolean atBoundary = ParseUtils.isAtBoundary(tokens, token, position);
		return new CompletionContext(kind, atBoundary, contextObject, tokens, token, position);
	}

	private static ParserRuleContext findContext(ScriptContext statements, CommonTokenStream tokens, int position) {
		// An exact-position match is kept only if it is an object literal. Otherwise the closest
		// context to the left is used.
		ParserRuleContext contextObject = ParseUtils.findContext(statements, tokens, position,
				LookupMode.ExactPosition);
		if (!(contextObject instanceof ObjectLiteralContext)) {
			contextObject = ParseUtils.findContext(statements, tokens, position,
					LookupMode.ClosestToTheLeft);
		}

		return contextObject;
	}

	/**
	 * Tolerates a null node by returning null.
	 */
	private static ParseTree getFirstChild(ParserRuleContext node) {
		return node == null ? null : node.getChild(0);
	}
}
