package t3.utils.uuid.script.parser;

import org.antlr.v4.runtime.TokenStream;

import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;

/**
 * The shell's script parser as the map-reduce code walks it: the whole text is one program.
 */
public class ScriptTree extends t3.utils.shell.grammar.parser.ScriptParser {

    public ScriptTree(TokenStream input) {
        super(input);
    }

    /** Parses the whole text; syntax errors are counted and the parse goes on past them. */
    public ScriptContext program() {
        return script();
    }
}
