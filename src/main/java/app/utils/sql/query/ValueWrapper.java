/*
 * A constant expression printed as the plain toString of its value, without quoting.
 */
package app.utils.sql.query;

public class ValueWrapper extends ConstantExpr
{
	protected ValueWrapper(Object o)
	{
		super(o);
	}

	@Override
	public String toString()
	{
		return (getValue()).toString();
	}

}
