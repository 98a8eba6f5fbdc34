package t3.utils.shell.format;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.Trees;

import t3.utils.shell.grammar.parser.ScriptParser;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;
import t3.utils.shell.grammar.parser.ScriptParser.StatementContext;

/**
 * Writes parsed statements as one line each, so the shell, which runs its input line by line,
 * gets every statement whole. The tokens are kept as written; comments are dropped (a line
 * comment would swallow the rest of the line) and line breaks become spaces.
 */
public final class StatementTextFormatter {

    private StatementTextFormatter() {
    }

    /** Every top-level statement of the script on its own line. */
    public static String formatTree(ScriptContext tree) {
        StringBuilder text = new StringBuilder();
        for (StatementContext statement : tree.statement()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(formatStatement(statement, true));
        }
        return text.toString();
    }

    /**
     * Every top-level statement of the script on its own line for the shell, which ends a
     * statement at a line break once what came before it is complete and reads a line that
     * starts with "." as a command of its own. A line break outside all brackets becomes a space
     * (its comment dropped), after a ";" where it ends a statement nested in an if, else or loop
     * (as the language would insert one there, so "else" on the next line still follows a
     * complete statement); inside brackets the text stays as written, since the shell reads on
     * to the closing bracket there and a nested statement may end at the break.
     */
    public static String formatLines(ScriptContext tree) {
        StringBuilder text = new StringBuilder();
        for (StatementContext statement : tree.statement()) {
            List<Token> tokens = new ArrayList<>();
            collectTokens(statement, tokens);
            Set<Token> ends = lineEnds(statement);
            if (text.length() > 0) {
                text.append('\n');
            }
            int depth = 0;
            Token previous = null;
            for (Token token : tokens) {
                if (token.getType() == Token.EOF || token.getStartIndex() < 0) {
                    continue;
                }
                if (previous != null) {
                    Interval between = Interval.of(previous.getStopIndex() + 1, token.getStartIndex() - 1);
                    String end = ends.contains(previous) && token.getLine() > previous.getLine() ? ";" : "";
                    text.append(depth == 0 ? end + gap(previous, token, false) : token.getInputStream().getText(between));
                }
                String t = token.getText();
                if (t.length() == 1) {
                    depth += "([{".contains(t) ? 1 : ")]}".contains(t) ? -1 : 0;
                }
                text.append(t);
                previous = token;
            }
        }
        return text.toString();
    }

    /**
     * The statement on one line. With ensureSingleSpace every gap between two tokens that held
     * white space or comments becomes exactly one space; otherwise the gap's spaces are kept and
     * only its line breaks and comments are replaced by a space. A line break that ends a nested
     * statement gets a ";" before it, as in formatLines.
     */
    public static String formatStatement(StatementContext statement, boolean ensureSingleSpace) {
        List<Token> tokens = new ArrayList<>();
        collectTokens(statement, tokens);
        Set<Token> ends = lineEnds(statement);
        StringBuilder text = new StringBuilder();
        Token previous = null;
        for (Token token : tokens) {
            // End of input and tokens made up by error recovery are not in the source.
            if (token.getType() == Token.EOF || token.getStartIndex() < 0) {
                continue;
            }
            if (previous != null) {
                text.append(ends.contains(previous) && token.getLine() > previous.getLine() ? ";" : "").append(gap(previous, token, ensureSingleSpace));
            }
            text.append(token.getText());
            previous = token;
        }
        return text.toString().trim();
    }

    /** The last tokens of the statements in this one that may end at a line break (eos empty). */
    private static Set<Token> lineEnds(StatementContext statement) {
        Set<Token> ends = new HashSet<>();
        for (ParseTree node : Trees.findAllRuleNodes(statement, ScriptParser.RULE_statement)) {
            ExpressionContext e = ((StatementContext) node).expression();
            if (((StatementContext) node).eos().getChildCount() == 0 && (e.expressionSequence() != null || e.variableDeclaration() != null
                    || e.returnStatement() != null || e.breakStatement() != null || e.continueStatement() != null || e.throwStatement() != null)) {
                ends.add(((StatementContext) node).getStop());
            }
        }
        return ends;
    }

    private static String gap(Token previous, Token next, boolean ensureSingleSpace) {
        int from = previous.getStopIndex() + 1;
        int to = next.getStartIndex() - 1;
        CharStream input = next.getInputStream();
        // Tokens added by the wrapped parse have no text in the source.
        if (input == null || previous.getStopIndex() < previous.getStartIndex() || next.getStopIndex() < next.getStartIndex() || to < from) {
            return "";
        }
        String between = input.getText(Interval.of(from, to));
        if (between.isEmpty()) {
            return "";
        }
        if (ensureSingleSpace) {
            return " ";
        }
        String kept = between.replaceAll("/\\*[\\s\\S]*?\\*/", " ").replaceAll("//[^\\r\\n\\u2028\\u2029]*", " ")
                .replaceAll("\\r\\n|[\\r\\n\\u2028\\u2029]", " ");
        return kept.isEmpty() ? " " : kept;
    }

    private static void collectTokens(ParseTree node, List<Token> tokens) {
        if (node instanceof TerminalNode) {
            tokens.add(((TerminalNode) node).getSymbol());
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectTokens(node.getChild(i), tokens);
        }
    }
}
