package t3.utils;

/**
 * Marks the types whose stored state a type registry's converters read and write.
 */
public interface ConversionTarget
{
}
