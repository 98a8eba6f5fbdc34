package t3.utils.completion;

/**
 * What kind of text the caret stands in, as ParseUtils.getTokenKind tells it from the token just
 * before the caret. Only code and string contents get proposals of their own; the other kinds
 * give an empty node.
 */
public enum TokenKind {
	Code, TerminatedDoubleQuoteStringLiteral, TerminatedSingleQuoteStringLiteral,
	UnterminatedDoubleQuoteStringLiteral, UnterminatedSingleQuoteStringLiteral, TemplateStringLiteral, Comment,
	RegularExpressionLiteral;
}
