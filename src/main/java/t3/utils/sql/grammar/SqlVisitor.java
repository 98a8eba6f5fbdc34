package t3.utils.sql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visits a tree of the SQL clause grammar, one method per kind of node; T is what a visit returns.
 */
public interface SqlVisitor<T> extends ParseTreeVisitor<T> {

	T visitComparison(ComparisonContext ctx);

	T visitComparisonOp(ComparisonOpContext ctx);

	T visitFunctionCall(FunctionCallContext ctx);

	T visitGroupBy(GroupByContext ctx);

	T visitInListExpr(InListExprContext ctx);

	T visitJoinCondition(JoinConditionContext ctx);

	T visitNestedExpr(NestedExprContext ctx);

	T visitQuery(QueryContext ctx);

	T visitSelectItemList(SelectItemListContext ctx);

	T visitSelectList(SelectListContext ctx);

	T visitSelectStatement(SelectStatementContext ctx);

	T visitValueList(ValueListContext ctx);

	T visitWildcardExpr(WildcardExprContext ctx);
}
