package t3.utils.sql.parser;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.Vocabulary;

import app.utils.sql.query.parser.SqlQueryLexer;

/**
 * Rules for names in SQL text: a plain name can stand bare, any other must be quoted ([name] or
 * `name`; "text" is a string).
 */
public final class SqlNames {

    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** Words the statement parser reads as keywords, so they cannot stand bare as names. */
    static final Set<String> KEYWORDS = keywords();

    private SqlNames() {
    }

    /** The keywords of the SQL lexer: the tokens written as one word. */
    private static Set<String> keywords() {
        Set<String> words = new HashSet<>();
        Vocabulary vocabulary = SqlQueryLexer.VOCABULARY;
        for (int type = 1; type <= vocabulary.getMaxTokenType(); type++) {
            String literal = vocabulary.getLiteralName(type);
            if (literal != null && literal.matches("'[A-Z_]+'")) {
                words.add(literal.substring(1, literal.length() - 1));
            }
        }
        return Set.copyOf(words);
    }

    public static boolean isPlainName(String name) {
        return name != null && PLAIN.matcher(name).matches() && !KEYWORDS.contains(name.toUpperCase(Locale.ROOT));
    }
}
