package t3.utils.completion;

/**
 * An unmatched delimiter between a call's opener and the caret (see CompletionContext.getCallContext).
 */
public enum DelimiterKind {
	Brace, Bracket, Parenthesis, Colon, Comma;
}
