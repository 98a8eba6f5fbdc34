package t3.utils.sql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Receives the enter and exit events of a walk over a tree of the SQL clause grammar, one pair per
 * kind of node.
 */
public interface SqlListener extends ParseTreeListener {

	void enterComparison(ComparisonContext ctx);

	void exitComparison(ComparisonContext ctx);

	void enterComparisonOp(ComparisonOpContext ctx);

	void exitComparisonOp(ComparisonOpContext ctx);

	void enterFunctionCall(FunctionCallContext ctx);

	void exitFunctionCall(FunctionCallContext ctx);

	void enterGroupBy(GroupByContext ctx);

	void exitGroupBy(GroupByContext ctx);

	void enterInListExpr(InListExprContext ctx);

	void exitInListExpr(InListExprContext ctx);

	void enterJoinCondition(JoinConditionContext ctx);

	void exitJoinCondition(JoinConditionContext ctx);

	void enterNestedExpr(NestedExprContext ctx);

	void exitNestedExpr(NestedExprContext ctx);

	void enterQuery(QueryContext ctx);

	void exitQuery(QueryContext ctx);

	void enterSelectItemList(SelectItemListContext ctx);

	void exitSelectItemList(SelectItemListContext ctx);

	void enterSelectList(SelectListContext ctx);

	void exitSelectList(SelectListContext ctx);

	void enterSelectStatement(SelectStatementContext ctx);

	void exitSelectStatement(SelectStatementContext ctx);

	void enterValueList(ValueListContext ctx);

	void exitValueList(ValueListContext ctx);

	void enterWildcardExpr(WildcardExprContext ctx);

	void exitWildcardExpr(WildcardExprContext ctx);
}
