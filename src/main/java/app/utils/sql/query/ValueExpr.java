/*
 * Base for expressions whose content is a single value handed to Expr.
 */
package app.utils.sql.query;

public abstract class ValueExpr extends Expr
{
	public ValueExpr(Object o)
	{
		super(o);
	}

}
