/*
 * Represents one JOIN. Its type, table name, optional alias and ON condition are held in a
 * PropertyStore as the expression's value and read back through casts. The alias, when set, names
 * the table for qualifying fields and matching join keys.
 */
package app.utils.sql.query;

import java.util.Set;

import org.apache.commons.math3.util.Pair;

public class JoinClause extends ValueExpr
{
	public JoinClause(JoinType joinType, String name, String alias, OpExpr onCondition)
	{
		super(new PropertyStore(joinType, name, alias, onCondition));
	}

	public JoinType getJoinType()
	{
		return ((PropertyStore) getValue()).joinType;
	}

	public String getName()
	{
		return ((PropertyStore) getValue()).name;
	}

	public String getAlias()
	{
		return ((PropertyStore) getValue()).alias;
	}

	public String getRefName()
	{
		return hasAlias() ? getAlias() : getName();
	}

	public boolean hasAlias()
	{
		return getAlias() != null;
	}

	public OpExpr getOnCondition()
	{
		return ((PropertyStore) getValue()).onCondition;
	}

	@Override
	public void accept(ExprTreeVisitor visitor)
	{
		visitor.visitJoin(this);
	}

	@Override
	public String toString()
	{
		return String.format("%s JOIN %s%s ON %s", getJoinType(), getName(), getAlias() != null ? " AS " + getAlias() : "", getOnCondition());
	}

	/**
	 * This is null until setGroups is called; splitJoinKeys needs it set and expects
	 * ScopedPropertyStore entries.
	 */
	private Set groups = null;

	public void setGroups(Set groups)
	{
		this.groups = groups;
	}

	public Set getGroups()
	{
		return groups;
	}

	// The key that belongs to this join's table comes first, the other key second.
	public Pair splitJoinKeys()
	{
		ScopedPropertyStore leftKey = null;
		ScopedPropertyStore rightKey = null;
		for (ScopedPropertyStore key : (Set<ScopedPropertyStore>) groups)
		{
			// Example: with alias o, a key on table o becomes the left key and any other key the
			// right. If several keys fall on one side, the last one iterated wins, and a side with
			// no key stays null.
			if (key.getTable().equals(getRefName()))
				leftKey = key;
			else
				rightKey = key;
		}
		return new Pair(leftKey, rightKey);
	}

	public String qualify(String field)
	{
		return String.format("%s.%s", getRefName(), field);
	}
}
