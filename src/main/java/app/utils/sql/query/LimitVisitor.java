package app.utils.sql.query;

import org.apache.commons.math3.util.Pair;

import app.utils.sql.query.parser.SqlQueryParser.LimitClauseContext;

public class LimitVisitor extends AbstractExprVisitor
{
	public LimitVisitor(String query)
	{
		super(query);
	}

	public Pair visitLimit(LimitClauseContext ctx)
	{
		// LIMIT and OFFSET go through the general expression visitor and must each evaluate to a
		// number.
		// SQLite's LIMIT skip, count puts the offset first.
		boolean offsetFirst = ctx.operand().size() > 1 && ctx.OFFSET() == null;
		Expr limit = (Expr) new ExpressionVisitor(query).visit(ctx.operand(offsetFirst ? 1 : 0));
		if (limit != null && !(limit.getValue() instanceof Number))
			throw new IllegalArgumentException("LIMIT must be a number");
		// OFFSET is read only when a second expression is present; otherwise it is null.
		Expr offset = (ctx.operand().size() > 1) ? (Expr) (new ExpressionVisitor(query)).visit(ctx.operand(offsetFirst ? 0 : 1)) : null;
		if (offset != null && !(offset.getValue() instanceof Number))
			throw new IllegalArgumentException("OFFSET must be a number");
		// Both values are truncated to long, e.g. 10.7 becomes 10.
		return new Pair((limit != null) ? ((Number) limit.getValue()).longValue() : null,
			(offset != null) ? ((Number) offset.getValue()).longValue() : null);
	}

	@Override
	public Object visitLimitClause(LimitClauseContext ctx)
	{
		return visitLimit(ctx);
	}
}
