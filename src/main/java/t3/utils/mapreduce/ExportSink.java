package t3.utils.mapreduce;

import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptParser.LiteralContext;
import t3.utils.shell.grammar.parser.ScriptParser.LiteralExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ObjectLiteralContext;
import t3.utils.shell.grammar.parser.ScriptParser.PropertyExpressionAssignmentContext;
import t3.utils.shell.grammar.parser.ScriptParser.SingleExpressionContext;

/**
 * Collects the map-reduce options from the first (outermost) object literal of an options script,
 * for example {@code var options = { query: {qty: {$gt: 5}}, limit: 100, out: "totals" }}.
 * Strings, numbers and booleans become Java values; any other value (documents, functions,
 * arrays) is kept as its source text, which is what MongoMapReduce parses or passes on. Keys
 * written with one of the vendor prefixes lose the prefix; the editor's output mode comes back as
 * an OutputAction.
 */
class ExportSink extends ScriptBaseListener {

    private final ScriptOptionsParser owner;
    private final String script;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private ObjectLiteralContext root;

    ExportSink(ScriptOptionsParser owner, String script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public void enterObjectLiteral(ObjectLiteralContext ctx) {
        if (root == null) {
            root = ctx;
        }
    }

    @Override
    public void enterPropertyExpressionAssignment(PropertyExpressionAssignmentContext ctx) {
        // Only the options object's own properties; nested documents are values.
        if (ctx.getParent() != root || ctx.singleExpression() == null) {
            return;
        }
        String key = unquote(ctx.propertyName().getText());
        for (String vendorPrefix : ScriptOptionsParser.vendorPrefixes) {
            if (key.startsWith(vendorPrefix)) {
                key = key.substring(vendorPrefix.length());
                break;
            }
        }
        Object value = valueOf(ctx.singleExpression());
        if ("outAction".equals(key) && value != null) {
            value = OutputAction.fromString(value.toString());
        }
        if (value != null) {
            options.put(key, value);
        }
    }

    private Object valueOf(SingleExpressionContext expression) {
        if (expression instanceof LiteralExpressionContext) {
            LiteralContext literal = ((LiteralExpressionContext) expression).literal();
            String text = literal.getText();
            if (literal.NullLiteral() != null) {
                return null;
            }
            if (literal.BooleanLiteral() != null) {
                return Boolean.valueOf(text);
            }
            if (literal.StringLiteral() != null) {
                return unquote(text);
            }
            if (literal.numericLiteral() != null) {
                return number(text);
            }
        }
        return sourceOf(expression);
    }

    /** Integers that fit are Integers (hex and octal included), longer ones Longs, the rest Doubles. */
    private static Object number(String text) {
        try {
            long value = Long.decode(text);
            if (value == (int) value) {
                return Integer.valueOf((int) value);
            }
            return Long.valueOf(value);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }

    /** The value as the user wrote it, spaces and line breaks included. */
    private String sourceOf(ParserRuleContext ctx) {
        if (ctx.getStart() == null || ctx.getStop() == null || ctx.getStop().getStopIndex() < ctx.getStart().getStartIndex()) {
            return ctx.getText();
        }
        return ctx.getStart().getInputStream().getText(Interval.of(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex()));
    }

    static String unquote(String text) {
        if (text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.charAt(text.length() - 1) == text.charAt(0)) {
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < text.length() - 1; i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length() - 1) {
                    char next = text.charAt(++i);
                    out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        return text;
    }

    /** The options found, in the order they were written. */
    Map getOptions() {
        return options;
    }
}
