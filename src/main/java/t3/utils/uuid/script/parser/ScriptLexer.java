package t3.utils.uuid.script.parser;

import org.antlr.v4.runtime.CommonTokenStream;

/**
 * Reads the text of a map-reduce function or options script with the shell's script grammar, so
 * map-reduce code is split into tokens the same way the IntelliShell splits it.
 */
public class ScriptLexer extends t3.utils.shell.grammar.parser.ScriptLexer {

    public ScriptLexer(String source) {
        super(source);
    }

    /** A parser over this lexer's tokens. */
    public ScriptTree createParser() {
        return new ScriptTree(new CommonTokenStream(this));
    }
}
