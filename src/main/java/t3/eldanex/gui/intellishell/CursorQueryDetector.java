/*
 * Decides whether a shell statement yields a cursor by parsing it into a CommandDescriptor,
 * resolving it with CommandAnalyzer against the source and symbol map, and checking the type set
 * of the resulting reference.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.Set;

import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.CommandDescriptor;
import t3.utils.completion.CommandSource;
import t3.utils.completion.Reference;
import t3.utils.shell.parse.StatementInfo;

public class CursorQueryDetector {

    public static boolean isCursorQuery(CommandSource source, Map symbolsMap, StatementInfo statementInfo) {
        // A null source, null statement info, unparsable statement or unresolved reference each
        // give false.
        if (source == null) return false;
        if (statementInfo == null) return false;
        CommandDescriptor cmdDesc = CommandDescriptor.fromStatement(statementInfo.getStatement());
        if (cmdDesc == null) return false;
        Reference ref = CommandAnalyzer.analyze(cmdDesc, source, symbolsMap);
        if (ref == null) return false;
        Set types = ref.getTypes();
        // True for a "query-cursor" or "command-cursor" type, or for a "function" type whose
        // command name is exactly findOne.
        return types.contains("query-cursor") || types.contains("command-cursor") || (types.contains("function") && cmdDesc.getName().equals("findOne"));
    }
}
