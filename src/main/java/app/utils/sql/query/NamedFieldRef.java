/*
 * Refers to a field through a NamePart target. Equality and hashing depend only on that target,
 * and visitors receive it as a group entry.
 */
package app.utils.sql.query;

import java.util.Objects;

public class NamedFieldRef extends FieldRefBase
{
	private NamePart target;

	public NamedFieldRef(NamePart target)
	{
		this.target = target;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Comparing exact classes means a subclass instance never equals a NamedFieldRef, which
		// keeps equals symmetric.
		if (o == null || getClass() != o.getClass())
			return false;
		NamedFieldRef other = (NamedFieldRef) o;
		return Objects.equals(target, other.target);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(target);
	}

	@Override
	public String toString()
	{
		return target.toString();
	}

	public String getName()
	{
		return target.getName();
	}

	public NamePart getTarget()
	{
		return target;
	}

	@Override
	void accept(ExprTreeVisitor visitor, Expr expr)
	{
		visitor.visitGroupEntry(this, expr);
	}

}
