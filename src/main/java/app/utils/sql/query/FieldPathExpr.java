/*
 * Holds a field path together with an ordered list of stage expressions. Nested expressions on the
 * same path have their stages spliced in, and the stages are exposed as operators.
 */
package app.utils.sql.query;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class FieldPathExpr extends AbstractFieldPath
{
	String path;
	ExprList stages;

	public FieldPathExpr(String path, ExprList source)
	{
		// The path must be set before flatten runs, because flatten compares each nested
		// expression's path against this field.
		this.path = path;
		this.stages = flatten(source);
		addStage(FieldRefBase.named(path), stages);
	}

	// Inlines the stages of nested expressions that refer to the same path.
	public ExprList flatten(ExprList source)
	{
		ExprList result = new ExprList();
		for (Expr expr : source)
		{

			if (expr instanceof FieldPathExpr)
			{
				FieldPathExpr nested = (FieldPathExpr) expr;
				// Objects.equals lets two null paths match, so their stages are spliced in too.
				if (Objects.equals(nested.path, path))
				{
					for (Expr stage : nested.stages)
						result.add(stage);
					continue;
				}
				else
				{
					result.add(expr);
					continue;
				}
			}
			else
			{
				result.add(expr);
				continue;
			}
		}
		return result;
	}

	public List<OpExpr> toList()
	{
		// Every stage must be an OpExpr; any other stage makes the cast throw ClassCastException.
		return stages.stream().map(OpExpr.class::cast).collect(Collectors.toList());
	}

}
