package t3.utils.uuid.script.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptParser.ArrowFunctionExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.FormalParameterContext;
import t3.utils.shell.grammar.parser.ScriptParser.FormalParameterListContext;
import t3.utils.shell.grammar.parser.ScriptParser.FunctionExpressionContext;

/**
 * Checks the code of a map, reduce or finalize function before it is sent to the server: it must
 * be one function expression ("function (key, values) { ... }" or an arrow function) without
 * syntax errors. The names of its parameters are read so the caller can check their number.
 */
public class ScriptParser {

    /** The code is read as the value of an assignment, so a bare function expression parses. */
    private static final String PREFIX = "var __function = ";

    private final List<String> errors = new ArrayList<>();
    private final List<String> parameters = new ArrayList<>();

    public ScriptParser(String code) {
        String text = PREFIX + (code == null ? "" : code);
        ScriptLexer lexer = new ScriptLexer(text);
        BaseErrorListener collector = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                // Positions on the first line are given within the function code, not the prefix.
                int column = line == 1 ? charPositionInLine - PREFIX.length() : charPositionInLine;
                errors.add("line " + line + ":" + Math.max(0, column) + " " + msg);
            }
        };
        lexer.removeErrorListeners();
        lexer.addErrorListener(collector);
        ScriptTree tree = lexer.createParser();
        tree.removeErrorListeners();
        tree.addErrorListener(collector);

        // Only the outermost function gives the parameters; nested functions are its body.
        boolean[] found = new boolean[1];
        ParseTreeWalker.DEFAULT.walk(new ScriptBaseListener() {
            @Override
            public void enterFunctionExpression(FunctionExpressionContext ctx) {
                take(ctx.formalParameterList());
            }

            @Override
            public void enterArrowFunctionExpression(ArrowFunctionExpressionContext ctx) {
                if (!found[0]) {
                    found[0] = true;
                    if (ctx.arrowParameters().formalParameterList() != null) {
                        take(ctx.arrowParameters().formalParameterList());
                    } else if (ctx.arrowParameters().identifier() != null) {
                        parameters.add(ctx.arrowParameters().identifier().getText());
                    }
                }
            }

            private void take(FormalParameterListContext list) {
                if (found[0]) {
                    return;
                }
                found[0] = true;
                if (list != null) {
                    for (FormalParameterContext p : list.formalParameter()) {
                        parameters.add(p.assignable().getText());
                    }
                }
            }
        }, tree.program());
        if (!found[0] && errors.isEmpty()) {
            errors.add("not a function");
        }
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    /** The syntax errors, each with its line and column. */
    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    /** The names of the function's parameters, in order. */
    public List<String> getParameters() {
        return Collections.unmodifiableList(parameters);
    }
}
