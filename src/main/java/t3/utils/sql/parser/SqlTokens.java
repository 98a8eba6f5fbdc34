package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import t3.utils.parse.SyntaxException;

/**
 * Splits one statement's text into tokens; offsets stay those of the whole script, so a fault can
 * be shown where it is.
 */
final class SqlTokens {

    enum Kind { WORD, NAME, STRING, NUMBER, SYMBOL, END }

    static final class Token {
        final Kind kind;
        final String text;
        final int offset;

        Token(Kind kind, String text, int offset) {
            this.kind = kind;
            this.text = text;
            this.offset = offset;
        }

        /** A bare word equal to the keyword, in any case. */
        boolean is(String keyword) {
            return kind == Kind.WORD && text.equalsIgnoreCase(keyword);
        }

        boolean isSymbol(String symbol) {
            return kind == Kind.SYMBOL && text.equals(symbol);
        }
    }

    private SqlTokens() {
    }

    static boolean isBlank(String text, int start, int end) {
        try {
            return tokenize(text, start, end).size() == 1;
        } catch (SyntaxException e) {
            return false;
        }
    }

    /** The tokens of text[start, end), closed by an END token at end. */
    static List<Token> tokenize(String text, int start, int end) throws SyntaxException {
        List<Token> tokens = new ArrayList<>();
        int i = start;
        while (i < end) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (text.startsWith("--", i)) {
                int nl = text.indexOf('\n', i);
                i = nl < 0 || nl > end ? end : nl + 1;
            } else if (text.startsWith("/*", i)) {
                int close = text.indexOf("*/", i + 2);
                if (close < 0 || close + 2 > end) {
                    throw new SyntaxException("Unclosed comment", i);
                }
                i = close + 2;
            } else if (c == '\'') {
                // A doubled quote stands for one quote inside the string.
                StringBuilder value = new StringBuilder();
                int j = i + 1;
                while (true) {
                    if (j >= end) {
                        throw new SyntaxException("Unclosed string", i);
                    }
                    if (text.charAt(j) == '\'') {
                        if (j + 1 < end && text.charAt(j + 1) == '\'') {
                            value.append('\'');
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    value.append(text.charAt(j++));
                }
                tokens.add(new Token(Kind.STRING, value.toString(), i));
                i = j + 1;
            } else if (c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                int j = text.indexOf(close, i + 1);
                if (j < 0 || j >= end) {
                    throw new SyntaxException("Unclosed name", i);
                }
                tokens.add(new Token(Kind.NAME, text.substring(i + 1, j), i));
                i = j + 1;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < end && Character.isDigit(text.charAt(i + 1))) {
                int j = i;
                while (j < end && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.'
                        || Character.toLowerCase(text.charAt(j)) == 'e'
                        || (text.charAt(j) == '-' || text.charAt(j) == '+') && Character.toLowerCase(text.charAt(j - 1)) == 'e')) {
                    j++;
                }
                tokens.add(new Token(Kind.NUMBER, text.substring(i, j), i));
                i = j;
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int j = i;
                while (j < end && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_' || text.charAt(j) == '$')) {
                    j++;
                }
                tokens.add(new Token(Kind.WORD, text.substring(i, j), i));
                i = j;
            } else {
                String two = i + 1 < end ? text.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("==")) {
                    tokens.add(new Token(Kind.SYMBOL, two, i));
                    i += 2;
                } else if ("=<>(),.*+-".indexOf(c) >= 0) {
                    tokens.add(new Token(Kind.SYMBOL, String.valueOf(c), i));
                    i++;
                } else {
                    throw new SyntaxException("Unexpected character '" + c + "'", i);
                }
            }
        }
        tokens.add(new Token(Kind.END, "", end));
        return tokens;
    }

    static String upper(String s) {
        return s.toUpperCase(Locale.ROOT);
    }
}
