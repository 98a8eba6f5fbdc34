package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.AggregationOptions;

import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;

/** Query code: each language's generator writes the query as a program of its own. */
class QueryCodeGeneratorsTest {

    private static final ObjectId ID = new ObjectId("5f1d7a2b9c1e4a3b2c1d0e0f");

    private static FindQuery find() {
        FindQuery query = FindQuery.create("shop", "orders");
        query.withFilter(new Document("status", "A").append("qty", new Document("$gt", 5)), new Document("item", 1));
        query.withSort(new Document("qty", -1));
        query.withSkip(10);
        query.withLimit(5);
        return query;
    }

    private static AggregateQuery aggregate() {
        AggregateQuery query = AggregateQuery.create("shop", "orders");
        query.addStage("$match", new Document("_id", ID));
        query.addStage("$group", new Document("_id", "$item").append("total", new Document("$sum", "$qty")));
        return query;
    }

    private static String generate(String language, Object query) {
        ShellGeneratorBase generator = GeneratorRegistry.findGenerator(language);
        return generator.formatQuery((t3.utils.query.model.Query) query);
    }

    private static void assertContains(String code, String... parts) {
        for (String part : parts) {
            assertTrue(code.contains(part), "missing:\n" + part + "\nin:\n" + code);
        }
    }

    @Test
    void listsEveryLanguageInRegistrationOrder() {
        List<String> names = GeneratorRegistry.allGenerators().stream().map(ShellGeneratorBase::getName).collect(Collectors.toList());
        assertEquals(List.of("MongoDB Shell", "Node.js", "Java (2.x driver API)", "Java (4.x driver API)", "C#", "Python", "PHP", "Ruby"), names);
    }

    @Test
    void mongoShellFind() {
        assertContains(generate("MongoDB Shell", find()),
                "db = db.getSiblingDB(\"shop\");\ndb.getCollection(\"orders\").find(\n    {\n        \"status\": \"A\",",
                ").sort(\n    {\n        \"qty\": -1\n    }\n).skip(10).limit(5);");
    }

    @Test
    void javaDriver4Aggregate() {
        assertContains(generate("Java (4.x driver API)", aggregate()),
                "import org.bson.types.ObjectId;",
                "MongoCollection<Document> collection = database.getCollection(\"orders\");",
                "collection.aggregate(pipeline).forEach(processBlock);");
    }

    @Test
    void nodeAggregateWithOptions() {
        AggregateQuery query = aggregate();
        query.setOptions(AggregationOptions.builder().allowDiskUse(true).build());
        assertContains(generate("Node.js", query),
                "const { MongoClient, ObjectID } = require(\"mongodb\");",
                "\"$match\": {\n            \"_id\": new ObjectID(\"5f1d7a2b9c1e4a3b2c1d0e0f\")\n        }",
                "const options = {\n    allowDiskUse: true\n};",
                ".then(() => client.db(\"shop\").collection(\"orders\").aggregate(pipeline, options).toArray())");
    }

    @Test
    void csharpFind() {
        assertContains(generate("C#", find()),
                "using MongoDB.Bson;\nusing MongoDB.Driver;\nusing System;",
                "            BsonDocument filter = new BsonDocument()\n"
                        + "                .Add(\"status\", \"A\")\n"
                        + "                .Add(\"qty\", new BsonDocument()\n"
                        + "                    .Add(\"$gt\", 5)\n"
                        + "                );",
                "            var options = new FindOptions<BsonDocument>()\n"
                        + "            {\n"
                        + "                Projection = projection,\n"
                        + "                Sort = sort,\n"
                        + "                Skip = 10,\n"
                        + "                Limit = 5\n"
                        + "            };",
                "using (var cursor = collection.FindSync(filter, options))");
    }

    @Test
    void pythonFindWritesSortAsPairs() {
        assertContains(generate("Python", find()),
                "from pymongo import MongoClient",
                "database = client[\"shop\"]\ncollection = database[\"orders\"]",
                "query = {\n    u\"status\": u\"A\",\n    u\"qty\": {\n        u\"$gt\": 5\n    }\n}",
                "sort = [\n    (u\"qty\", -1)\n]",
                "cursor = collection.find(query, projection = projection, sort = sort, skip = 10, limit = 5)\n"
                        + "try:\n    for doc in cursor:\n        print(doc)\nfinally:\n    client.close()");
    }

    @Test
    void phpAggregateImportsTheBsonClasses() {
        assertContains(generate("PHP", aggregate()),
                "use MongoDB\\BSON\\ObjectID;\nuse MongoDB\\Client;",
                "$collection = $client->selectCollection('shop', 'orders');",
                "$pipeline = [\n    [\n        '$match' => [\n            '_id' => new ObjectID('5f1d7a2b9c1e4a3b2c1d0e0f')\n        ]\n    ],",
                "$cursor = $collection->aggregate($pipeline);\nforeach ($cursor as $document) {\n    var_dump($document);\n}");
    }

    @Test
    void phpBinaryUsesTheClassConstant() {
        FindQuery query = FindQuery.create("shop", "orders");
        query.withFilter(new Document("data", new Binary(new byte[] { 1 })), null);
        assertContains(generate("PHP", query), "new Binary(pack('C*', 0x01), Binary::TYPE_GENERIC)");
    }

    @Test
    void rubyFind() {
        assertContains(generate("Ruby", find()),
                "require 'mongo'",
                "client = Mongo::Client.new([ \"localhost:27017\" ], :database => \"shop\")",
                "query = {\n    :status => \"A\",\n    :qty => {\n        \"$gt\" => 5\n    }\n}",
                "    :skip => 10,\n    :limit => 5\n}",
                "result = collection.find(query, options)\nresult.each do |document|\n    puts document.to_json\nend");
    }

    @Test
    void rubyAndPythonEscapeAnEmojiAsOneCodePoint() {
        FindQuery query = FindQuery.create("shop", "orders");
        query.withFilter(new Document("mood", "ok \uD83D\uDE00"), null);
        assertContains(generate("Ruby", query), ":mood => \"ok \\u{1f600}\"");
        assertContains(generate("Python", query), "u\"mood\": u\"ok \\U0001f600\"");
    }
}
