/*
 * Converts values to Integer. Fractional numbers are truncated and booleans map to 1 or 0. Dates
 * give their epoch milliseconds as a Long.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntegerValueConverter extends ValueConverter {

  @Override
  public Object fromDate(final Date date) {
    return date != null ? date.getTime() : 0L;
  }

  @Override
  public Object fromInteger(final Integer num) {
    return num;
  }

  @Override
  public Object fromLong(final Long num) {
    // intValue keeps the low 32 bits, so 4294967297L becomes 1.
    return num.intValue();
  }

  @Override
  public Object fromBoolean(final Boolean bool) {
    return bool != null && bool ? 1 : 0;
  }

  @Override
  public Object fromDouble(final Double num) {
    return num.intValue();
  }

  @Override
  public Object fromString(final String str) {
    // Null or empty gives 0, and "42" parses to 42. "4.2" fails to parse and reaches the base
    // class, which throws ConversionException.
    if (Strings.isNullOrEmpty(str)) {
      return 0;
    }
    try {
      return Integer.parseInt(str);
    } catch (Exception e) {
      // Not a number: fall back to the default handling
    }

    return super.fromString(str);
  }

  @Override
  public Object fromDecimal(final BigDecimal num) {
    return num.intValue();
  }
}
