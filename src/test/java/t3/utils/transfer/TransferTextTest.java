package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

/**
 * Export/migration file names with placeholders, and the tool output lines the transfer jobs read.
 */
class TransferTextTest {

    @Test
    void placeholdersInExportPathsAreExpanded() {
        String today = LocalDate.now().toString();
        assertEquals("/out/users-" + today + ".json", TextSanitizer.replacePlaceholders("/out/users-${date}.json"));
        assertTrue(TextSanitizer.resolvePath(Paths.get("/out/${time}.csv")).toString().matches("/out/\\d\\d-\\d\\d-\\d\\d\\.csv"));
        assertEquals("/out/.json", TextSanitizer.replacePlaceholders("/out/${exportsource}.json"));

        Path exported = Paths.get("/out/a.json");
        assertEquals("/out/a.json.bak", TextSanitizer.expandExportName(exported, "${exportsource}.bak"));
        assertEquals("/out/a.json.bak", TextSanitizer.expandExportName(exported, ".bak"));

        assertEquals("report-.txt", TextSanitizer.stripPlaceholders("report-${datetime}${exportsource}.txt"));
        assertNull(TextSanitizer.stripPlaceholders(null));
    }

    @Test
    void sizesAndFailureLinesFromToolOutput() {
        assertEquals(1572864L, LogPatterns.parseSize("1.5", "MB"));
        assertEquals(512L * 1024, LogPatterns.parseSize("512", "KB"));
        assertEquals(3L * 1024 * 1024 * 1024 * 1024, LogPatterns.parseSize("3", "TB"));
        assertEquals(42L, LogPatterns.parseSize("42", "B"));

        Matcher failed = LogPatterns.failedLinePattern.matcher("2024-01-02T03:04:05.678+0000\tFailed: error connecting to db server");
        assertTrue(failed.matches());
        assertEquals("error connecting to db server", failed.group("error"));

        Matcher size = LogPatterns.sizeLinePattern.matcher("2024-01-02T03:04:05.678+0000\ttest.users  512KB");
        assertTrue(size.matches());
        assertFalse(LogPatterns.sizeLinePattern.matcher("2024-01-02T03:04:05.678+0000\ttest.users  512 KB").matches());
    }
}
