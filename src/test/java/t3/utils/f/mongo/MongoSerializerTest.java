package t3.utils.f.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import t3.utils.FormatOptions;
import t3.utils.codegen.IndentingCodeWriter;

/** Query code for Node.js writes each BSON type with the driver's own constructor. */
class MongoSerializerTest {

    @Test
    void writesDocumentValuesAsNodeDriverCode() {
        MongoSerializer serializer = new MongoSerializer(new IndentingCodeWriter());
        StringBuilder out = new StringBuilder();

        serializer.write(new Document("n", 5)
                .append("price", Decimal128.parse("1.50"))
                .append("owner", new DBRef("shop", "users", 7))
                .append("at", new BsonTimestamp(10, 2))
                .append("ratio", Double.NaN)
                .append("name", "a\"b"), out, FormatOptions.NONE);

        String code = out.toString();
        assertTrue(code.contains("\"n\": new Int32(5)"), code);
        assertTrue(code.contains("\"price\": Decimal128.fromString(\"1.50\")"), code);
        assertTrue(code.contains("\"owner\": new DBRef(\"users\", new Int32(7), \"shop\")"), code);
        assertTrue(code.contains("\"at\": new Timestamp({ t: 10, i: 2 })"), code);
        assertTrue(code.contains("\"ratio\": new Double(NaN)"), code);
        assertTrue(code.contains("\"name\": \"a\\\"b\""), code);
        assertTrue(serializer.getImports().containsAll(java.util.Set.of("Int32", "Decimal128", "DBRef", "Timestamp", "Double")),
                serializer.getImports().toString());
    }

    @Test
    void writesNullAndBooleans() {
        MongoSerializer serializer = new MongoSerializer(new IndentingCodeWriter());
        StringBuilder out = new StringBuilder();

        serializer.write(new Document("a", null).append("b", true), out, FormatOptions.NONE);

        assertEquals("{\n    \"a\": null,\n    \"b\": true\n}", out.toString());
    }
}
