package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bson.BsonBinarySubType;
import org.junit.jupiter.api.Test;

/**
 * The texts value displays and menus build from names, sizes and binary subtypes.
 */
class BinaryTypeNamesTest {

    @Test
    void menuTextsUseTheFormThatMatchesTheSelection() {
        assertEquals("Collection", BinaryTypeNames.inflect("Collection", true));
        assertEquals("Collections", BinaryTypeNames.inflect("Collection", false));
        assertEquals("Queries", BinaryTypeNames.pluralize("Query", false));
        assertEquals("Indexes", BinaryTypeNames.pluralize("Index", false));
        assertEquals("Keys", BinaryTypeNames.pluralize("Key", false));
        assertEquals("documents", BinaryTypeNames.pluralize("document", 0L));
        assertEquals("1 file", BinaryTypeNames.pluralize(1, "file"));
        assertEquals("3 errors", BinaryTypeNames.formatCount(3, "error"));
    }

    @Test
    void sizesUseTheLargestUnitAboveOne() {
        assertEquals("1023 B", BinaryTypeNames.formatSize(1023));
        assertEquals("1.5 KB", BinaryTypeNames.formatSize(1536));
        assertEquals("2.0 GB", BinaryTypeNames.format(2L * 1024 * 1024 * 1024));
        assertEquals("", BinaryTypeNames.formatSize((Number) null));
        assertEquals("1,234,567.89", BinaryTypeNames.formatNumber(1234567.891));
    }

    @Test
    void binarySubtypesHaveNamesAndLiterals() {
        assertEquals("UUID_STANDARD", BinaryTypeNames.nameOf(BsonBinarySubType.UUID_STANDARD.getValue()));
        assertEquals("0x04", BinaryTypeNames.toLiteral(BsonBinarySubType.UUID_STANDARD.getValue()));
        assertEquals("USER_DEFINED 0x85", BinaryTypeNames.describe((byte) 0x85));
    }

    @Test
    void onlyTrailingCharactersAreReplacedForWindowsFileNames() {
        List<Character> trailing = Arrays.asList('.', ' ');
        assertEquals("my.file__", BinaryTypeNames.replaceTrailingChars("my.file .", "_", trailing));
        assertEquals("a_b_c", BinaryTypeNames.replaceChars("a.b c", "_", trailing));
        assertEquals("x", BinaryTypeNames.replaceTrailingChars("x", "_", trailing));
    }

    @Test
    void shorteningAndUniqueNames() {
        assertEquals("abcdefg...", BinaryTypeNames.abbreviate("abcdefghijklmnop", 10));
        assertEquals("short", BinaryTypeNames.abbreviate("short", 10));
        assertEquals("t_2", BinaryTypeNames.makeUnique("t", Set.of("t", "t_1")));
        assertEquals(List.of(0, 1), BinaryTypeNames.indexesOf("aaa", "aa"));
        assertEquals("script", BinaryTypeNames.stripExtension("script.js"));
        assertEquals("line\n", BinaryTypeNames.normalize("\uFEFFline\r\n"));
    }
}
