package app.utils.uuid.bson;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;

import t3.utils.RegexFlags;
import app.utils.document.DocumentField2;

/**
 * Override the encoding of field values to perform some normalizations.
 *
 */
class ComparingEncoder extends CollectingEncoder {

    /**
     * When set, integral numbers are written as longs so that 3, 3L and 3.0 encode to the same
     * bytes.
     */
    final boolean integralAsLong;
    final boolean fuzzyDoubles;
    final double tolerance;

    ComparingEncoder(boolean integralAsLong, boolean fuzzyFloats, double tolerance)  {
        this.integralAsLong = integralAsLong;
        this.fuzzyDoubles = fuzzyFloats;
        this.tolerance = tolerance;
    }

    @Override
    protected void _putObjectField(String name, Object value) {

        // Unwraps field holders so that only their inner values are encoded and compared.
        if (value instanceof DocumentField2) {
            value = ((DocumentField2) value).getValue();
        }

        if (value instanceof BsonUndefined) {
            putUndefined(name);
        } else if (integralAsLong && value instanceof Number) {
            boolean handled = false;

            if (value instanceof Double) {
                final double rawDouble = (Double) value;
                // The cast truncates, so equality with the original holds only for whole values;
                // 2.5 becomes 2 and is not written as a long.
                final long longRepr = (long) rawDouble;

                if (rawDouble == longRepr) {
                    putNumber(name, longRepr);
                    handled = true;
                }

            } else if (value instanceof Integer) {
                putNumber(name, ((Integer) value).longValue());
                handled = true;
            }

            if (!handled && fuzzyDoubles && value instanceof Double) {
                // Fractional doubles still get the tolerance marker when fuzzy comparison is on.
                super._putObjectField(name, new ApproximateDouble((double) value, tolerance));
            } else if (!handled) {
                // Covers fractional doubles without tolerance and every other Number type, which
                // keep their own encoding.
                putNumber(name, (Number) value);
            }

        } else if (fuzzyDoubles && value instanceof Double) {
            // The double is replaced by a marker number plus a recorded special, so tolerance is
            // applied later and not through the bytes.
            super._putObjectField(name, new ApproximateDouble((double) value, tolerance));
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression pattern = (BsonRegularExpression) value;
            final int pf = RegexFlags.toPatternFlags(pattern.getOptions());
            // Turns driver regex options into a Pattern, which the legacy encoder can write.
            super._putObjectField(name, Pattern.compile(pattern.getPattern(), pf));
        } else if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            // Converts to the legacy timestamp type, which the legacy encoder knows how to write.
            super._putObjectField(name, new BSONTimestamp(ts.getTime(), ts.getInc()));
        } else {
            super._putObjectField(name, value);
        }
    }

}
