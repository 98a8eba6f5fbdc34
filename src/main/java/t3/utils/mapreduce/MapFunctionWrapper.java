/*
 * Rewrites map function source by walking its parse tree with a CopyFormat listener that is given
 * a prefix and a postfix; previewMap uses it to put a wrapped emit in place around the user's code
 * and restore it afterwards.
 */
package t3.utils.mapreduce;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import t3.utils.uuid.script.parser.ScriptLexer;
import t3.utils.uuid.script.parser.ScriptTree;

public class MapFunctionWrapper {
    public static String wrapFunction(final String code, final String prefix, final String postfix) {
        // The code is parsed as the right side of an assignment, so the same number of leading
        // characters is cut from the result; syntax errors are only logged and a null result is
        // returned as null.
        final String EXTRACTOR = "var mapFunction = ";
        final String text = EXTRACTOR + code;
        final ScriptTree tree = new ScriptLexer(text).createParser();
        final CopyFormat listener = new CopyFormat(text, prefix, postfix);
        ParseTreeWalker.DEFAULT.walk( listener, tree.program());
        if (tree.getNumberOfSyntaxErrors() > 0) {
            Logger.warn("Syntax errors: " + tree.getNumberOfSyntaxErrors());
        }
        final String result = listener.getResult();
        return (result != null) ? result.substring(EXTRACTOR.length()) : null;
    }
}
