package app.utils.sql.query;

import java.util.regex.Pattern;

/**
 * A LIKE, GLOB or REGEXP pattern as a regular expression that must match the whole value, as SQL
 * matches.
 */
public class LikePattern extends Value {

    private LikePattern(Pattern pattern) {
        super(pattern);
    }

    public Pattern getPattern() {
        return (Pattern) getValue();
    }

    /**
     * % is any run of characters, _ any one; the escape character makes the next one literal.
     * Matching ignores case, as SQLite's LIKE does.
     */
    public static LikePattern likePattern(String like, String escape) {
        Character esc = escapeChar(escape);
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (esc != null && c == esc && i + 1 < like.length()) {
                regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return new LikePattern(Pattern.compile(regex.append('$').toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE));
    }

    /** The text is a regular expression already; it is found anywhere in the value. */
    public static LikePattern regexpPattern(String regexp, String escape) {
        return new LikePattern(Pattern.compile(regexp));
    }

    /** * is any run, ? any one character, [...] a character class; case matters. */
    public static LikePattern globPattern(String glob, String escape) {
        Character esc = escapeChar(escape);
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (esc != null && c == esc && i + 1 < glob.length()) {
                regex.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
            } else if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else if (c == '[') {
                int end = glob.indexOf(']', i + 2);
                if (end < 0) {
                    regex.append(Pattern.quote("["));
                } else {
                    String set = glob.substring(i + 1, end);
                    regex.append('[').append(set.startsWith("^") ? "^" + set.substring(1).replace("\\", "\\\\")
                            : set.replace("\\", "\\\\")).append(']');
                    i = end;
                }
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return new LikePattern(Pattern.compile(regex.append('$').toString(), Pattern.DOTALL));
    }

    /** The whole value equal to the text, ignoring case. */
    static LikePattern exact(String text) {
        return new LikePattern(Pattern.compile("^" + Pattern.quote(text) + "$", Pattern.CASE_INSENSITIVE));
    }

    private static Character escapeChar(String escape) {
        if (escape == null) {
            return null;
        }
        if (escape.length() != 1) {
            throw new IllegalArgumentException("ESCAPE expression must be a single character");
        }
        return escape.charAt(0);
    }

    @Override
    public String toString() {
        return "/" + getPattern().pattern() + "/";
    }
}
