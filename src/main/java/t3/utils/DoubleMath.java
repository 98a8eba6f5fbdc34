package t3.utils;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Number helpers for values read from documents, which may be any Number type.
 */
public final class DoubleMath
{
	private DoubleMath()
	{
	}

	/**
	 * Whether a and b differ by at most tolerance; equal infinities and two NaNs count as equal.
	 */
	public static boolean fuzzyEquals(double a, double b, double tolerance)
	{
		return com.google.common.math.DoubleMath.fuzzyEquals(a, b, tolerance);
	}

	/**
	 * The number with the opposite sign, of the same type.
	 */
	public static Number negate(Number value)
	{
		if (value instanceof Integer)
		{
			return -value.intValue();
		}
		if (value instanceof Long)
		{
			return -value.longValue();
		}
		if (value instanceof BigDecimal)
		{
			return ((BigDecimal) value).negate();
		}
		if (value instanceof BigInteger)
		{
			return ((BigInteger) value).negate();
		}
		if (value instanceof Float)
		{
			return -value.floatValue();
		}
		return -value.doubleValue();
	}

	/**
	 * The number as the given type (Integer, Long, Double, Float, Short, Byte); fractions are
	 * truncated.
	 */
	public static Number convert(Class<? extends Number> type, Number value)
	{
		if (value == null || type.isInstance(value))
		{
			return value;
		}
		if (type == Integer.class)
		{
			return value.intValue();
		}
		if (type == Long.class)
		{
			return value.longValue();
		}
		if (type == Double.class)
		{
			return value.doubleValue();
		}
		if (type == Float.class)
		{
			return value.floatValue();
		}
		if (type == Short.class)
		{
			return value.shortValue();
		}
		if (type == Byte.class)
		{
			return value.byteValue();
		}
		throw new IllegalArgumentException("Cannot convert a number to " + type.getName());
	}
}
