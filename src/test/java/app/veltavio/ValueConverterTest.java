package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import app.utils.document.FieldType;

/** The conversions of SQL cell values to the field type a column is mapped to. */
class ValueConverterTest {

    @Test
    void convertsToTheMappedFieldType() {
        assertEquals(new Decimal128(new BigDecimal("1.10")), ValueConverter.forType(FieldType.NUMBER_DECIMAL).fromString("1.10"));
        assertEquals(new Decimal128(new BigDecimal("0.1")), ValueConverter.forType(FieldType.NUMBER_DECIMAL).fromDouble(0.1));
        assertEquals(42L, ValueConverter.forType(FieldType.NUMBER_LONG).fromString("42"));
        assertTrue(ValueConverter.forType(FieldType.REGEX).fromString("^a.*") instanceof Pattern);
        assertEquals(new Binary(new byte[] {1}), ValueConverter.forType(FieldType.BINARY).fromBoolean(true));

        Object nested = ValueConverter.forType(FieldType.OBJECT).fromString("{\"a\": {\"b\": [1, 5000000000, 1.5, null]}}");
        assertEquals(new Document("a", new Document("b", Arrays.asList(1, 5000000000L, 1.5, null))), nested);
    }

    @Test
    void keepsValuesWithoutTargetType() {
        ValueConverter asIs = ValueConverter.forType(null);
        assertEquals("x", asIs.fromString("x"));
        assertEquals(Arrays.asList(true, "y"), asIs.fromJson(JsonParser.parseString("[true, \"y\"]")));
        assertEquals(new Decimal128(new BigDecimal("3.25")), asIs.fromDecimal(new BigDecimal("3.25")));
    }

    @Test
    void rejectsValuesTheTypeCannotHold() {
        assertThrows(ConversionException.class, () -> ValueConverter.forType(FieldType.NUMBER_DECIMAL).fromString("abc"));
        assertThrows(ConversionException.class, () -> ValueConverter.forType(FieldType.OBJECT).fromString("12"));
        assertThrows(ConversionException.class, () -> ValueConverter.forType(FieldType.REGEX).fromString("(unclosed"));
        assertThrows(ConversionException.class, () -> ValueConverter.forType(FieldType.DATE).fromString("2020-01-01"));
    }
}
