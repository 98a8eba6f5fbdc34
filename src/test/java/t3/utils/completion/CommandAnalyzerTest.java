package t3.utils.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.typescript.TypeScriptEngine;
import testsupport.TestMongoServer;

/**
 * The shell's completion engine against the in-memory server: field names from sample documents,
 * members by the type of the chain, names inside strings, operators by where the caret stands.
 */
class CommandAnalyzerTest {

    private static TestMongoServer server;
    private static MongoClient client;
    private static CommandSource source;

    @BeforeAll
    static void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("users").insertMany(List.of(
                new Document("name", "Ann").append("age", 31).append("address", new Document("city", "Oslo")),
                new Document("name", "Bob").append("email", "bob@example.org")));
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("total", 12));
        Connection2 connection = new Connection2() {
        };
        connection.attachClient(client, null);
        source = new CommandSource(connection, () -> "shop");
    }

    @AfterAll
    static void stop() {
        client.close();
        server.close();
    }

    private static ColumnInfo complete(CommandAnalyzer analyzer, String text) {
        return analyzer.complete(text, text.length());
    }

    private static Set<String> names(ColumnInfo info, String kind) {
        return info.getItems().stream().filter(i -> kind.equals(i.getType())).map(CopyFormat::getName)
                .collect(Collectors.toSet());
    }

    @Test
    void proposesSampledFieldsAndQueryOperatorsInAFindQuery() {
        CommandAnalyzer analyzer = new CommandAnalyzer();
        analyzer.attach(source);
        ColumnInfo info = complete(analyzer, "db.users.find({na");

        assertEquals("na", info.getPrefix());
        Set<String> fields = names(info, CompletionKinds.KIND_FIELD_KEY);
        assertTrue(fields.containsAll(Set.of("name", "age", "email", "address", "address.city")), fields.toString());
        assertTrue(names(info, CompletionKinds.KIND_OPERATOR).contains("$or"));
        CopyFormat dotted = info.getItems().stream().filter(i -> i.getName().equals("address.city")).findFirst()
                .orElseThrow();
        assertEquals("\"address.city\"", dotted.getReplacementString(), "a dotted key is inserted quoted");
    }

    @Test
    void proposesMembersByTheTypeOfTheChain() {
        CommandAnalyzer analyzer = new CommandAnalyzer();
        analyzer.attach(source);

        ColumnInfo database = complete(analyzer, "db.");
        assertTrue(names(database, CompletionKinds.KIND_COLLECTION).containsAll(Set.of("users", "orders")));
        assertTrue(names(database, CompletionKinds.KIND_METHOD).contains("getCollection"));

        ColumnInfo cursor = complete(analyzer, "db.getCollection('users').find({}).li");
        assertEquals("li", cursor.getPrefix());
        Set<String> methods = names(cursor, CompletionKinds.KIND_METHOD);
        assertTrue(methods.contains("limit") && methods.contains("toArray"));
        assertFalse(methods.contains("insertOne"), "a cursor has no collection methods");

        CopyFormat find = complete(analyzer, "var c = db.users;\nc.fi").getItems().stream()
                .filter(i -> i.getName().equals("find")).findFirst().orElseThrow();
        assertEquals("find(query, projection)", find.getLabel());
        assertEquals(-1, find.getCursorOffset(), "the caret lands inside the parentheses");
    }

    @Test
    void proposesNamesInsideStringsAndOperatorsUnderAField() {
        CommandAnalyzer analyzer = new CommandAnalyzer();
        analyzer.attach(source);

        ColumnInfo collections = complete(analyzer, "db.getCollection(\"us");
        assertEquals("us", collections.getPrefix());
        assertTrue(names(collections, CompletionKinds.KIND_COLLECTION_NAME).contains("users"));

        ColumnInfo databases = complete(analyzer, "db.getSiblingDB('");
        assertTrue(names(databases, CompletionKinds.KIND_DATABASE_NAME).contains("shop"));

        ColumnInfo operators = complete(analyzer, "db.users.find({age: {$g");
        assertTrue(names(operators, CompletionKinds.KIND_OPERATOR).containsAll(Set.of("$gt", "$gte")));
        assertTrue(names(operators, CompletionKinds.KIND_FIELD_KEY).isEmpty(), "under a field come operators only");

        ColumnInfo stage = complete(analyzer, "db.users.aggregate([{$match: {}}, {$");
        assertTrue(names(stage, CompletionKinds.KIND_OPERATOR).contains("$group"));

        ColumnInfo value = complete(analyzer, "db.users.find({age: ");
        assertTrue(names(value, CompletionKinds.DATABASE).contains("db"), "a value takes any expression");
    }

    @Test
    void modeFilterKeepsOnlyTheOperatorsOfItsMode() {
        ModeFilter sort = ModeFilter.forMode(QueryMode.Sort);
        sort.attach(source);
        ColumnInfo info = complete(sort, "db.getCollection(\"users\").find({");

        assertTrue(names(info, CompletionKinds.KIND_FIELD_KEY).contains("name"));
        assertTrue(names(info, CompletionKinds.KIND_OPERATOR).isEmpty(), "query operators are not sort operators");
    }

    @Test
    void completesPlainJavaScriptThroughTheTypeScriptService() throws Exception {
        CompletableFuture<Boolean> started = new CompletableFuture<>();
        TypeScriptEngine.getInstance().onStartup(started::complete);
        assertTrue(started.get(120, TimeUnit.SECONDS), "the TypeScript service starts");
        CommandAnalyzer analyzer = new CommandAnalyzer();
        analyzer.attach(source);

        ColumnInfo info = complete(analyzer, "var point = {x: 1, y: 2};\npoint.");
        assertEquals(Set.of("x", "y"), names(info, CompletionKinds.KIND_PROPERTY),
                "the members of the script's own object, and no untyped words");
        analyzer.dispose();
    }

    @Test
    void typesTheStatementForCursorDetection() {
        List<String> statements = List.of("db.users.find({}).sort({name: 1})", "db.users.findOne()",
                "db.users.aggregate([])", "db.users.insertOne({})");
        List<Set<String>> types = statements.stream().map(s -> {
            ParsedScript script = ParsedScript.parse(s, true);
            CommandDescriptor d = CommandDescriptor.fromStatement(script.getStatements().get(0).getStatement());
            return (Set<String>) CommandAnalyzer.analyze(d, source, Map.of()).getTypes();
        }).toList();

        assertEquals(List.of(Set.of("query-cursor"), Set.of("function"), Set.of("command-cursor"), Set.of("function")),
                types);
    }
}
