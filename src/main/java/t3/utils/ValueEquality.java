package t3.utils;

import java.math.BigDecimal;
import java.util.Objects;

import org.bson.types.Decimal128;

/**
 * Compares edited values with the stored ones, so an edit that changes nothing is not written.
 */
public final class ValueEquality
{
	private ValueEquality()
	{
	}

	/**
	 * Equal values, arrays compared by content.
	 */
	public static boolean isEquivalent(Object a, Object b)
	{
		return Objects.deepEquals(a, b);
	}

	/**
	 * Two numbers of any types with the same numeric value, such as 1 and 1.0.
	 */
	public static boolean isNumericEqual(Object a, Object b)
	{
		if (!(a instanceof Number) || !(b instanceof Number))
		{
			return false;
		}
		BigDecimal x = toBigDecimal((Number) a);
		BigDecimal y = toBigDecimal((Number) b);
		return x != null && y != null && x.compareTo(y) == 0;
	}

	private static BigDecimal toBigDecimal(Number n)
	{
		if (n instanceof BigDecimal)
		{
			return (BigDecimal) n;
		}
		if (n instanceof Decimal128)
		{
			Decimal128 d = (Decimal128) n;
			return d.isNaN() || d.isInfinite() ? null : d.bigDecimalValue();
		}
		if (n instanceof Double || n instanceof Float)
		{
			double d = n.doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
		}
		return BigDecimal.valueOf(n.longValue());
	}
}
