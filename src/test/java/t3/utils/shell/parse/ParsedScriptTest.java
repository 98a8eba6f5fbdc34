package t3.utils.shell.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.format.StatementTextFormatter;

/** The IntelliShell script grammar: statements, find queries at the caret, errors. */
class ParsedScriptTest {

    @Test
    void findStatementAtCaretBuildsTheQuery() throws Exception {
        String script = "show dbs\nvar n = 5;\ndb.users.find({age: {$gt: 30}})\n  .sort({name: 1}) // newest\n  .limit(5)\nprint(n)";
        ParsedScript parsed = ParsedScript.parse(script, true);
        assertTrue(parsed.getErrors().isEmpty(), parsed.getErrors().toString());
        assertEquals(4, parsed.getStatements().size());
        assertNull(parsed.queryStatementAt(2));

        StatementInfo find = parsed.queryStatementAt(script.indexOf("sort"));
        assertNotNull(find);
        assertEquals("db.users.find({age: {$gt: 30}}) .sort({name: 1}) .limit(5)",
                StatementTextFormatter.formatStatement(find.getStatement(), true));
        FindQuery query = (FindQuery) new QueryAnalyzer().createStatementBuilder(find.getStatement()).create();
        assertEquals("users", query.getCollectionName());
        assertEquals(Document.parse("{age: {$gt: 30}}"), query.getQuery());
        assertTrue(query.hasSort());
        assertTrue(query.getScript().endsWith(".limit(5)"), query.getScript());
    }

    @Test
    void sisterDatabaseAndCollectionByName() throws Exception {
        String script = "db.getSiblingDB('shop').getCollection('orders').find({}).skip(2)";
        ParsedScript parsed = ParsedScript.parse(script, false);
        StatementInfo statement = parsed.statementAt(3);
        assertTrue(QueryAnalyzer.isFindStatement(statement.getStatement()));
        FindQuery query = (FindQuery) new QueryAnalyzer().createStatementBuilder(statement.getStatement()).create();
        assertEquals("shop", query.getDatabaseName());
        assertEquals("orders", query.getCollectionName());
    }

    @Test
    void otherChainsAreNotCursorStatements() {
        assertFalse(QueryAnalyzer.isCursorStatement(ParsedScript.parse("db.users.find().toArray()", false).getStatements().get(0).getStatement()));
        assertFalse(QueryAnalyzer.isCursorStatement(ParsedScript.parse("other.users.find()", false).getStatements().get(0).getStatement()));
        assertTrue(QueryAnalyzer.isAggregateStatement(ParsedScript.parse("db['my coll'].aggregate([{$match: {}}])", false).getStatements().get(0).getStatement()));
    }

    @Test
    void objectLiteralScriptIsReadWrapped() {
        ParsedScript parsed = ParsedScript.parse("{a: 1, b: 'x'}", false);
        assertTrue(parsed.getErrors().isEmpty(), parsed.getErrors().toString());
        assertEquals(1, parsed.getStatements().size());
    }

    @Test
    void syntaxErrorsHaveZeroBasedLines() {
        List<ParseIssue> errors = ParsedScript.parse("db.c.find()\ndb.c.find({a: 1)", false).getErrors();
        assertFalse(errors.isEmpty());
        assertEquals(1, errors.get(0).getLine());
    }
}
