package t3.utils.mapreduce;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptParser.ArrowFunctionExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.FunctionBodyContext;
import t3.utils.shell.grammar.parser.ScriptParser.FunctionExpressionContext;

/**
 * Walks the parsed text of a map function and puts a prefix right after the opening brace of the
 * outermost function's body and a postfix right before its closing brace, so code can run around
 * the user's function (MapFunctionWrapper). Nested functions are part of the body and stay as
 * they are. When the text holds no function with a block body, the result is null.
 */
class CopyFormat extends ScriptBaseListener {

    private final String text;
    private final String prefix;
    private final String postfix;
    private String result;

    CopyFormat(String text, String prefix, String postfix) {
        this.text = text;
        this.prefix = prefix;
        this.postfix = postfix;
    }

    @Override
    public void enterFunctionExpression(FunctionExpressionContext ctx) {
        wrap(ctx.functionBody());
    }

    @Override
    public void enterArrowFunctionExpression(ArrowFunctionExpressionContext ctx) {
        wrap(ctx.arrowBody().functionBody());
    }

    private void wrap(FunctionBodyContext body) {
        if (result != null || body == null || !complete(body)) {
            return;
        }
        // The body's first token is its "{" and its last one the "}".
        int open = body.getStart().getStopIndex() + 1;
        int close = body.getStop().getStartIndex();
        result = text.substring(0, open) + prefix + text.substring(open, close) + postfix + text.substring(close);
    }

    /** A body the parser recovered from may lack its braces; it is left alone. */
    private static boolean complete(ParserRuleContext body) {
        return body.getStart() != null && body.getStop() != null && "{".equals(body.getStart().getText())
                && "}".equals(body.getStop().getText()) && body.getStop().getStartIndex() > body.getStart().getStopIndex();
    }

    /** The text with the prefix and postfix in place, or null if no function body was found. */
    String getResult() {
        return result;
    }
}
