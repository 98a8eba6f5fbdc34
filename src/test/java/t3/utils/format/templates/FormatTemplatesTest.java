package t3.utils.format.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * The output format templates wrap values so that the text reads back as the same BSON value.
 */
class FormatTemplatesTest {

    private static Object readBack(String prefix, String inner, String suffix) {
        return Document.parse("{ v: " + prefix + inner + suffix + " }").get("v");
    }

    @Test
    void wrappedDatesAndTimestampsParseBackToBsonValues() {
        DateFormatTemplate iso = DateFormatTemplate.createIsoDate();
        assertEquals(new Date(0), readBack(iso.getPrefix(), "1970-01-01T00:00:00Z", iso.getSuffix()));

        TimestampFormatTemplate shell = TimestampFormatTemplate.createTimestamp();
        assertEquals(new BsonTimestamp(1700000000, 3), readBack(shell.getPrefix(), "1700000000, 3", shell.getSuffix()));

        TimestampFormatTemplate extended = TimestampFormatTemplate.createExtendedTimestamp();
        assertEquals(new BsonTimestamp(1700000000, 3), readBack(extended.getPrefix(), "1700000000, \"i\" : 3", extended.getSuffix()));
        assertFalse(extended.shouldTransform());

        SymbolFormatTemplate quoted = SymbolFormatTemplate.createQuoted();
        assertEquals("abc", readBack(quoted.getPrefix(), "abc", quoted.getSuffix()));
    }

    @Test
    void onlyTheDateTimeTemplateTransformsAndUnknownUndefinedFallsBack() {
        assertTrue(TimestampFormatTemplate.createDateTime().shouldTransform());
        assertEquals(UndefinedRepresentation.NULL, UndefinedRepresentation.fromString("null"));
        assertEquals(UndefinedRepresentation.UNDEFINED, UndefinedRepresentation.fromString("NULL"));
        assertEquals(UndefinedRepresentation.UNDEFINED, UndefinedRepresentation.fromString(null));
    }
}
