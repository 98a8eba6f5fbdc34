/*
 * Reads map-reduce options from script text: the text is parsed and its tree walked with an
 * ExportSink, whose collected options are returned. Syntax errors are logged as a warning and do
 * not stop the call.
 */
package t3.utils.mapreduce;

import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import t3.utils.uuid.script.parser.ScriptLexer;
import t3.utils.uuid.script.parser.ScriptTree;

public class ScriptOptionsParser {
    public static final String vendorPrefix = "__examplevendor_";
    final static List<String> vendorPrefixes;

    public static Map parseOptions(final String script) {
        final ScriptTree tree = new ScriptLexer(script).createParser();
        final ExportSink listener = new ExportSink(new ScriptOptionsParser(), script);
        ParseTreeWalker.DEFAULT.walk(listener, tree.program());
        if (tree.getNumberOfSyntaxErrors() > 0) {
            Logger.warn("Syntax errors: " + tree.getNumberOfSyntaxErrors());
        }
        return listener.getOptions();
    }

    static {
        // Filled once when the class loads; List.of makes the list immutable.
        vendorPrefixes = List.of("__examplevendor_", "__example_tool_");
    }
}
