package app.veltavio;

/** Generic exception thrown by {@link ValueConverter}. */
public class ConversionException extends RuntimeException {

  public ConversionException() {}
}
