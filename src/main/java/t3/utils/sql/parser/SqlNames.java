package t3.utils.sql.parser;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Rules for names in SQL text: a plain name can stand bare, any other must be quoted ([name],
 * "name" or `name`).
 */
public final class SqlNames {

    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** Words the statement parser reads as keywords, so they cannot stand bare as names. */
    static final Set<String> KEYWORDS = Set.of("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "ORDER",
            "ASC", "DESC", "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "AS",
            "TRUE", "FALSE", "HAVING", "JOIN", "ON", "UNION");

    private SqlNames() {
    }

    public static boolean isPlainName(String name) {
        return name != null && PLAIN.matcher(name).matches() && !KEYWORDS.contains(name.toUpperCase(Locale.ROOT));
    }
}
