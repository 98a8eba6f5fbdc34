package db.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

/**
 * The dump job reads mongodump's progress from its output lines.
 */
class DumpLogPatternsTest {

    private static final String TS = "2024-01-02T03:04:05.678+0000\t";

    @Test
    void progressAndCompletionLinesOfAMongodumpRun() {
        Matcher progress = DumpLogPatterns.PROGRESS_PATTERN.matcher(TS + "[####....................]  shop.orders  12/40  (30.0%)");
        assertTrue(progress.matches());
        assertEquals("shop", progress.group("db"));
        assertEquals("orders", progress.group("collection"));
        assertEquals("12", progress.group("done"));
        assertEquals("40", progress.group("total"));
        assertEquals("30.0", progress.group("percentageDone"));

        Matcher done = DumpLogPatterns.DONE_DUMPING_PATTERN.matcher(TS + "done dumping shop.order.items (1 document)");
        assertTrue(done.matches());
        assertEquals("shop", done.group("db"));
        assertEquals("order.items", done.group("collection"));
        assertEquals("1", done.group("numOfDocs"));

        Matcher writing = DumpLogPatterns.WRITING_ARCHIVE_PATTERN.matcher(TS + "writing shop.orders to dump/shop/orders.bson");
        assertTrue(writing.matches());
        assertEquals("dump/shop/orders.bson", writing.group("path"));

        Matcher users = DumpLogPatterns.DUMPING_USERS_ROLES_PATTERN.matcher(TS + "dumping users and roles for shop");
        assertTrue(users.matches());
        assertEquals("shop", users.group("db"));
    }

    @Test
    void metadataLinesAreNotTakenForDataLines() {
        String metadata = TS + "writing shop.orders metadata to dump/shop/orders.metadata.json";
        assertTrue(DumpLogPatterns.WRITING_METADATA_PATTERN.matcher(metadata).matches());
        assertFalse(DumpLogPatterns.PROGRESS_PATTERN.matcher(metadata).matches());
        assertFalse(DumpLogPatterns.DONE_DUMPING_PATTERN.matcher(TS + "done dumping shop.orders").matches());
    }
}
