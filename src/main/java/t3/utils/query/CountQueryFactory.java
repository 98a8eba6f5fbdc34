package t3.utils.query;

import t3.utils.parsing.JsonParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.QueryAnalyzer;
import t3.utils.shell.parse.StatementInfo;

/**
 * Builds, from the text of a shell find command, the query that counts every document the find
 * matches: the same database, collection and filter, without its skip and limit.
 */
public final class CountQueryFactory {

    private CountQueryFactory() {
    }

    /**
     * @throws IllegalArgumentException when the text holds no find statement
     * @throws JsonParseException when the find's arguments are not readable values
     */
    public static FindQuery create(String commandText) throws JsonParseException {
        ParsedScript script = ParsedScript.parse(commandText, true);
        for (StatementInfo statement : script.getStatements()) {
            if (QueryAnalyzer.isFindStatement(statement.getStatement())) {
                FindQuery query = (FindQuery) new QueryAnalyzer().createStatementBuilder(statement.getStatement()).create();
                return query.withSkip(0).withLimit(0);
            }
        }
        throw new IllegalArgumentException("Not a find command: " + commandText);
    }
}
