/*
 * Gathers the identifiers of a GROUP BY expression into a set. It then drops those that
 * findRemoved reports and passes the rest to the owner.
 */
package app.utils.sql.query;

import java.util.HashSet;
import java.util.Set;

public class GroupByClause extends ClauseBase
{
	@Override
	protected String keyword()
	{
		return "GROUP BY";
	}


	/**
	 * Because this is a set, an identifier equal to one already collected is kept only once.
	 */
	private Set groups = new HashSet();

	public GroupByClause(QueryContext context)
	{
		super(context);
	}

	public void apply(Expr expr)
	{
		expr.accept(this);
		findRemoved(groups).forEach(item -> groups.remove(item));
		owner().setGroups(groups);
	}

	@Override
	void addIdentifier(ScopedPropertyStore identifier)
	{
		register(identifier);
		groups.add(identifier);
	}
}
