/*
 * Chooses and supplies converters by target field type: forType looks the type up in a static map
 * of constructors and returns a new converter on each call. The base class throws
 * ConversionException from every from method. So subclasses override only the source kinds they
 * accept, and every other pairing fails.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import app.utils.document.FieldType;

/**
 * Converts the value of one data type to another
 *
 */
public class ValueConverter {
  /**
   * Holds constructors rather than instances, so callers never share converter objects. It is
   * filled once, in the static block.
   */
  protected static final EnumMap converters = new EnumMap<>(FieldType.class);

  static {
    initialize();
  }

  public static ValueConverter forType(final FieldType targetType) {
    if (targetType == null) {
      // A null target type gets ExportSink, the same converter that UNDEFINED, UNKNOWN and MIXED
      // map to.
      return new ExportSink();
    } else {
      // Types absent from the map fall back to a plain ValueConverter, which rejects every value.
      return (ValueConverter)
          ((Supplier) converters.getOrDefault(targetType, (Supplier<ValueConverter>) ValueConverter::new))
              .get();
    }
  }

  private static void initialize() {
    converters.put(FieldType.STRING, (Supplier<ValueConverter>) StringValueConverter::new);
    converters.put(FieldType.BOOLEAN, (Supplier<ValueConverter>) BooleanValueConverter::new);
    converters.put(FieldType.REGEX, (Supplier<ValueConverter>) PatternConverter::new);
    converters.put(FieldType.NULL, (Supplier<ValueConverter>) NullConverter::new);
    converters.put(FieldType.BINARY, (Supplier<ValueConverter>) BinaryConverter::new);
    converters.put(FieldType.OBJECT_ID, (Supplier<ValueConverter>) ObjectIdConverter::new);
    converters.put(FieldType.NUMBER, (Supplier<ValueConverter>) DoubleConverter::new);
    converters.put(FieldType.NUMBER_DECIMAL, (Supplier<ValueConverter>) ByteLengthWeigher::new);
    converters.put(FieldType.NUMBER_INT, (Supplier<ValueConverter>) IntegerValueConverter::new);
    converters.put(FieldType.NUMBER_LONG, (Supplier<ValueConverter>) LongConverter::new);

    // Several field types share one converter class: the container types, the date kinds, the
    // undefined kinds, and the code and symbol kinds, which are read as strings.
    Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT)
        .forEach(c -> converters.put(c, (Supplier<ValueConverter>) PropertyStore::new));
    Stream.of(FieldType.DATE, FieldType.TIMESTAMP)
        .forEach(c -> converters.put(c, (Supplier<ValueConverter>) DateValueConverter::new));
    Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MIXED)
        .forEach(c -> converters.put(c, (Supplier<ValueConverter>) ExportSink::new));
    Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL)
        .forEach(c -> converters.put(c, (Supplier<ValueConverter>) StringValueConverter::new));
  }

  /**
   * Protected, so instances come only from forType or from subclasses.
   */
  protected ValueConverter() {}

  /**
   * Each default signals that this converter does not accept that source kind.
   */
  public Object fromString(final String str) {
    throw new ConversionException();
  }

  public Object fromBoolean(final Boolean bool) {
    throw new ConversionException();
  }

  public Object fromBytes(final byte[] bytes) {
    throw new ConversionException();
  }

  public Object fromDate(final Date date) {
    throw new ConversionException();
  }

  public Object fromDouble(final Double num) {
    throw new ConversionException();
  }

  public Object fromInteger(final Integer num) {
    throw new ConversionException();
  }

  public Object fromJson(final JsonElement json) {
    throw new ConversionException();
  }

  public Object fromLong(final Long num) {
    throw new ConversionException();
  }

  public Object fromDecimal(final BigDecimal num) {
    throw new ConversionException();
  }
}
