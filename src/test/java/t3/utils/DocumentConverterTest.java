package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * Options typed as documents become driver options, and document paths are read and changed.
 */
class DocumentConverterTest {

    @Test
    void collationDocumentsBecomeCollations() throws CollationException {
        Collation collation = DocumentConverter.toCollation(new Document("locale", "de").append("strength", 2));
        assertEquals("de", collation.getLocale());
        assertEquals(CollationStrength.SECONDARY, collation.getStrength());
        assertEquals(new Document("locale", "de").append("strength", 2), DocumentConverter.fromCollation(collation));
    }

    @Test
    void invalidCollationsAreReported() {
        assertThrows(CollationException.class, () -> DocumentConverter.toCollation(new Document("language", "de")));
        assertThrows(CollationException.class, () -> DocumentConverter.toCollation(new Document("strength", "high")));
    }

    @Test
    void aggregateCommandOptionsBecomeAggregationOptions() throws CollationException {
        AggregationOptions options = DocumentConverter.toAggregationOptions(new Document("allowDiskUse", true)
                .append("cursor", new Document("batchSize", 50)).append("maxTimeMS", 1500));
        assertEquals(Boolean.TRUE, options.getAllowDiskUse());
        assertEquals(50, options.getBatchSize());
        assertEquals(1500, options.getMaxTime(TimeUnit.MILLISECONDS));
    }

    @Test
    void pathsReadAndRemoveNestedFields() {
        Document stage = Document.parse("{executionStats: {nReturned: 4}, a: {b: {c: 1, d: 2}}}");
        assertEquals(4, DocumentConverter.get(stage, List.of("executionStats", "nReturned"), Number.class, -1L).intValue());
        assertEquals("Unknown", DocumentConverter.get(stage, List.of("stage"), String.class, "Unknown"));
        DocumentConverter.removeKey(stage, "a.b.c");
        assertEquals(Document.parse("{d: 2}"), ((Document) stage.get("a")).get("b"));
        assertTrue(DocumentFields.getField(stage, "a.b.d", false).isPresent());
        assertEquals("Index not found", DocumentConverter.errorMessage(new Document("ok", 0).append("errmsg", "Index not found")));
    }
}
