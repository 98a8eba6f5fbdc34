/*
 * Converts to Date: integers and longs are read as milliseconds since the epoch, and dates pass
 * through. Strings fall to the base class, which throws ConversionException.
 */
package app.veltavio;

import java.util.Date;

class DateValueConverter extends ValueConverter {
  @Override
  public Object fromDate(final Date date) {
    return date;
  }

  @Override
  public Object fromInteger(final Integer num) {
    return fromDate(new Date(num));
  }

  @Override
  public Object fromLong(final Long num) {
    return fromDate(new Date(num));
  }

  @Override
  public Object fromString(final String str) {
    return super.fromString(str);
  }
}
