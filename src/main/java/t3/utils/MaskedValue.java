package t3.utils;

/**
 * A value hidden by data masking; it stands in for the real value, which must not be written to
 * change records or logs.
 */
public interface MaskedValue
{
}
