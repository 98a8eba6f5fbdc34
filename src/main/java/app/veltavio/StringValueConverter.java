/*
 * Converts values to their string form. Null strings become empty, bytes are Base64 encoded and
 * dates are formatted in UTC. Other kinds use BinaryTypeNames display strings.
 */
package app.veltavio;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import t3.utils.BinaryTypeNames;

class StringValueConverter extends ValueConverter {

  @Override
  public Object fromString(final String str) {
    return Strings.nullToEmpty(str);
  }

  @Override
  public Object fromBoolean(final Boolean bool) {
    return BinaryTypeNames.toDisplayString(bool);
  }

  @Override
  public Object fromBytes(final byte[] bytes) {
    // Standard Base64 with padding, so the bytes {1, 2, 3} give "AQID".
    return BaseEncoding.base64().encode(bytes);
  }

  @Override
  public Object fromDate(final Date date) {
    // The pattern has no zone or milliseconds and the zone is fixed to UTC, so new Date(0) gives
    // "1970-01-01 00:00:00" on any machine.
    return DateTimeFormatter
        .ofPattern("yyyy-MM-dd HH:mm:ss")
        .withZone(ZoneOffset.UTC)
        .format(date.toInstant());
  }

  @Override
  public Object fromDouble(final Double num) {
    return BinaryTypeNames.toDisplayString(num);
  }

  @Override
  public Object fromInteger(final Integer num) {
    return BinaryTypeNames.toDisplayString(num);
  }

  @Override
  public Object fromJson(final JsonElement json) {
    return BinaryTypeNames.toDisplayString(json);
  }

  @Override
  public Object fromLong(final Long num) {
    return BinaryTypeNames.toDisplayString(num);
  }

  @Override
  public Object fromDecimal(final BigDecimal num) {
    return BinaryTypeNames.toDisplayString(num);
  }
}
