/*
 * Converts values to Boolean by truthiness: nonzero numbers, non-blank strings and non-empty byte
 * arrays give true, and null gives false.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

class BooleanValueConverter extends ValueConverter {
  @Override
  public Object fromBoolean(final Boolean bool) {
    return bool;
  }

  @Override
  public Object fromDouble(final Double num) {
    // Any nonzero value is true, including NaN and 0.5, while -0.0 equals 0 and gives false.
    return fromBoolean(num != null && num != 0);
  }

  @Override
  public Object fromInteger(final Integer num) {
    return fromBoolean(num != null && num != 0);
  }

  @Override
  public Object fromLong(final Long num) {
    return fromBoolean(num != null && num != 0);
  }

  @Override
  public Object fromString(final String str) {
    // Only whitespace counts as empty, so "   " gives false while "false" or "0" gives true.
    return fromBoolean(!Strings.nullToEmpty(str).trim().isEmpty());
  }

  @Override
  public Object fromBytes(final byte[] bytes) {
    return fromBoolean(bytes != null && bytes.length > 0);
  }

  @Override
  public Object fromDecimal(final BigDecimal num) {
    // BigDecimal.signum ignores scale, so 0.00 counts as zero and becomes false, while
    // a null decimal also gives false.
    return fromBoolean(num != null && num.signum() != 0);
  }
}
