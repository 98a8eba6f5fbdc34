/*
 * Parses script text into a parse tree, a token stream, a list of issues and top-level statements.
 * It then answers which statement, or which find/aggregate statement, lies under a caret offset.
 * parse runs parseInternal in plain mode and, if errors appear, in wrapped lexer mode.
 * parseInternal shares one issue list between a SyntaxErrorCollector and a ParseIssueWalker, then
 * collects statements through QueryAnalyzer. Under the extended grammar, special commands bypass
 * the parser entirely.
 */
package t3.utils.shell.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.editor.diagnostics.ParseResultBase;
import t3.utils.shell.grammar.parser.ScriptLexer;
import t3.utils.shell.grammar.parser.ScriptParser;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;

public class ParsedScript
extends ParseResultBase {
    public static final String T3RUN_COMMAND = "t3run";
    public static final String T3EDIT_COMMAND = "t3edit";
    public static final String MANATEE_COMMAND = "manatee";
    public static final String INTELLISHELL_COMMAND = "intellishell";
    public static final String CLS_COMMAND = "cls";
    
    private final String source;
    private final ScriptContext tree;
    private final CommonTokenStream tokens;
    private final List statements;
    /**
     * The statements that QueryAnalyzer.isCursorStatement accepts; computed once in the
     * constructor from the list passed in.
     */
    private final List queryStatements;

    /**
     * Result for text that is not parsed: no issues, no statements, and getTree and getTokens
     * return null.
     */
    public ParsedScript(String source) {
        this(source, Collections.emptyList(), null, null, Collections.emptyList());
    }

    public ParsedScript(String source, List errors, ScriptContext tree, CommonTokenStream tokens, List statements) {
        super(errors);
        this.source = source;
        this.tree = tree;
        this.tokens = tokens;
        this.statements = statements;
        this.queryStatements = (List)statements.stream().filter(statement -> QueryAnalyzer.isCursorStatement(((StatementInfo)statement).getStatement())).collect(Collectors.toList());
    }

    public String getSource() {
        return this.source;
    }

    public ScriptContext getTree() {
        return this.tree;
    }

    public CommonTokenStream getTokens() {
        return this.tokens;
    }

    public static boolean isSpecialCommand(String command) {
        return command.equals("cls") || command.startsWith("t3edit") || command.startsWith("t3run");
    }

    public static boolean isHelpOrShowCommand(String text) {
        // Counts lines of the trimmed text, so a trailing newline adds no line; any text spanning
        // two or more lines is rejected.
        int numlines = text.trim().split("\\n").length;
        if (numlines > 1) {
            return false;
        }
        return text.equals("help") || text.startsWith("help ") || text.equals("show") || text.startsWith("show ") || text.equals("use") || text.startsWith("use ") || text.startsWith("edit ");
    }

    // Parses the plain source first; on errors the wrapped form is tried and kept if it has fewer errors.
    public static ParsedScript parse(String source, boolean supportExtendedGrammar) {
        ParsedScript parseResult = ParsedScript.parseInternal(source.stripTrailing(), false, supportExtendedGrammar);
        List errors = parseResult.getErrors();
        if (!errors.isEmpty()) {
            ParsedScript wrappedParseResult = ParsedScript.parseInternal(source.stripTrailing(), true, supportExtendedGrammar);
            List wrappedErrors = wrappedParseResult.getErrors();
            // Ties keep the plain result: 2 plain errors against 2 wrapped keeps the plain parse,
            // while 3 against 1 switches to the wrapped one.
            if (errors.size() > wrappedErrors.size()) {
                parseResult = wrappedParseResult;
            }
        }
        return parseResult;
    }

    public static ParsedScript parseInternal(String source, boolean wrapped, boolean supportExtendedGrammar) {
        // isSpecialCommand tests the whole source by prefix, so 't3run anything' skips lexing and
        // yields an issue-free result with a null tree.
        if (supportExtendedGrammar && ParsedScript.isSpecialCommand(source)) {
            return new ParsedScript(source);
        }
        ScriptLexer lexer = new ScriptLexer(source).setWrapped(wrapped).setQuiet(true);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ScriptParser parser = new ScriptParser(tokens);
        ArrayList list = new ArrayList();
        // Syntax errors and the walker's issues below go into the same list, which becomes the
        // result's error list.
        // The problems go to the collector only, not to the console as well.
        parser.removeErrorListeners();
        parser.addErrorListener(new SyntaxErrorCollector(list));
        // The collector must be attached before script() runs, because syntax errors are reported
        // during parsing. The walker runs afterwards, so its issues follow the syntax errors in
        // the list.
        ScriptContext tree = parser.script();
        ParseTreeWalker.DEFAULT.walk(new ParseIssueWalker(list), tree);
        // Only top-level statements are collected; nested ones lie inside their parents' ranges.
        List statements = QueryAnalyzer.collectStatements(tree);
        return new ParsedScript(source, list, tree, tokens, statements);
    }

    public List<StatementInfo> getStatements() {
        return this.statements;
    }

    /**
     * Returns null when no statement range contains the caret.
     */
    public StatementInfo statementAt(int caret) {
        return this.findStatement(this.statements, caret);
    }

    public StatementInfo queryStatementAt(int caret) {
        return this.findStatement(this.queryStatements, caret);
    }

    // Returns the last statement whose range contains the caret.
    private StatementInfo findStatement(List statements, int caret) {
        StatementInfo target = null;
        for (StatementInfo statement : (List<StatementInfo>)statements) {
            int start = statement.getStartOffset();
            int end = statement.getEndOffset();
            // Both ends are inclusive: a statement with offsets 0 to 11 matches caret 11. A
            // following statement starting at 11 would also match, and would win as the later one.
            if (start > caret || end < caret) continue;
            target = statement;
        }
        return target;
    }
}
