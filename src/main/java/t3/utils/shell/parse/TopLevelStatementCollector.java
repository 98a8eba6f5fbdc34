/*
 * Adds a StatementInfo for each statement entered at nesting depth 1 and skips statements nested
 * inside others. Depth rises on enter and falls on exit, and the counter persists across walks of
 * the same instance.
 */
package t3.utils.shell.parse;

import java.util.List;

import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptParser.StatementContext;

class TopLevelStatementCollector
extends ScriptBaseListener {
    final List statements;
    private int depth = 0;

    TopLevelStatementCollector(List statements) {
        this.statements = statements;
    }

    @Override
    public void enterStatement(StatementContext ctx) {
        ++this.depth;
        if (this.depth == 1) {
            this.statements.add(new StatementInfo(ctx));
        }
    }

    @Override
    public void exitStatement(StatementContext ctx) {
        --this.depth;
    }
}
