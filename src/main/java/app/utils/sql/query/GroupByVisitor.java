/*
 * visitGroupList starts a fresh column list and lets the base visitor walk the list. Each item
 * that reaches visitGroupItem must be an identifier and is appended, and the filled list is
 * returned.
 */
package app.utils.sql.query;

import app.utils.sql.query.parser.SqlQueryParser.GroupItemContext;
import app.utils.sql.query.parser.SqlQueryParser.GroupListContext;

// Collects the identifiers listed in a GROUP BY clause.
public class GroupByVisitor extends ExpressionVisitor
{
	/**
	 * This stays null until collectGroups runs, so calling addGroup before it fails.
	 */
	private ExprList groupColumns = null;

	public GroupByVisitor(String query)
	{
		super(query);
	}

	public Expr collectGroups(GroupListContext ctx)
	{
		groupColumns = new ExprList();
		super.visitGroupList(ctx);
		return groupColumns;
	}


	public Expr addGroup(GroupItemContext ctx)
	{
		Expr column = (Expr) super.visitGroupItem(ctx);
		if (!Expr.isIdentifier(column))
			throw new IllegalArgumentException("GROUP BY not an identifier");
		groupColumns.add(column);
		return null;
	}


	@Override
	public Object visitGroupItem(GroupItemContext ctx)
	{
		return addGroup(ctx);
	}

	@Override
	public Object visitGroupList(GroupListContext ctx)
	{
		return collectGroups(ctx);
	}

}
