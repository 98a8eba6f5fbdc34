package app.veltavio;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * Converts numbers to BSON Decimal128 (the NUMBER_DECIMAL field type). Decimal128 keeps 34
 * significant digits, so SQL DECIMAL/NUMERIC values arrive without the rounding a double would add.
 */
class ByteLengthWeigher extends ValueConverter {

    @Override
    public Object fromDecimal(BigDecimal d) {
        return new Decimal128(d);
    }

    @Override
    public Object fromInteger(Integer d) {
        return new Decimal128(d.longValue());
    }

    @Override
    public Object fromLong(Long d) {
        return new Decimal128(d);
    }

    @Override
    public Object fromDouble(Double d) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 stays 0.1.
        return new Decimal128(BigDecimal.valueOf(d));
    }

    @Override
    public Object fromBoolean(Boolean d) {
        // Null counts as false, as in the other number converters.
        return new Decimal128((d != null && d.booleanValue()) ? 1L : 0L);
    }

    @Override
    public Object fromString(String s) {
        try {
            return new Decimal128(new BigDecimal(s.trim()));
        } catch (RuntimeException e) {
            // Null, "" and text that is no number go to the base converter.
            return super.fromString(s);
        }
    }
}
