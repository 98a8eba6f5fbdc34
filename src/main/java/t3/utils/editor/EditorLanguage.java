package t3.utils.editor;

import java.util.Set;

/**
 * The languages the code editors highlight: their keywords, and how comments and strings start.
 */
public enum EditorLanguage {
    NO_LANGUAGE(Set.of(), null, null, null),
    SQL(Set.of("select", "from", "where", "and", "or", "not", "in", "like", "is", "null", "order", "by", "group",
            "having", "limit", "offset", "as", "asc", "desc", "join", "inner", "left", "right", "outer", "on",
            "distinct", "count", "sum", "avg", "min", "max", "between", "insert", "update", "delete", "into", "values",
            "set", "true", "false", "case", "when", "then", "else", "end", "union", "all", "exists"),
            "--", "/*", "*/"),
    JAVA_JSON(Set.of("true", "false", "null", "new", "var", "let", "const", "function", "return", "if", "else",
            "for", "while", "import", "class", "public", "static", "void", "this", "try", "catch", "throw"),
            "//", "/*", "*/"),
    CSHARP(Set.of("using", "namespace", "class", "public", "static", "void", "var", "new", "return", "true", "false",
            "null", "await", "async", "string", "int", "if", "else", "foreach", "in"), "//", "/*", "*/"),
    PYTHON(Set.of("import", "from", "def", "return", "if", "elif", "else", "for", "in", "while", "True", "False",
            "None", "and", "or", "not", "with", "as", "print", "class"), "#", null, null),
    PHP(Set.of("require", "use", "new", "function", "return", "if", "else", "foreach", "as", "true", "false",
            "null", "echo", "class", "public", "static"), "//", "/*", "*/"),
    RUBY(Set.of("require", "def", "end", "do", "if", "else", "elsif", "each", "puts", "true", "false", "nil",
            "class", "module", "return"), "#", null, null);

    final Set<String> keywords;
    final String lineComment;
    final String blockCommentStart;
    final String blockCommentEnd;

    EditorLanguage(Set<String> keywords, String lineComment, String blockCommentStart, String blockCommentEnd) {
        this.keywords = keywords;
        this.lineComment = lineComment;
        this.blockCommentStart = blockCommentStart;
        this.blockCommentEnd = blockCommentEnd;
    }

    /** SQL is written in any case; the other languages' keywords are case-sensitive. */
    boolean isKeyword(String word) {
        return keywords.contains(this == SQL ? word.toLowerCase() : word);
    }
}
