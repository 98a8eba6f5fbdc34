package app.utils.sql.query;

/**
 * field IN (values): {field: {$in: [...]}}; with caseInsensitive strings match ignoring case.
 */
public class InListExpr extends Condition {

    public InListExpr(Expr field, Expr values, boolean caseInsensitive) {
        ExprList list = values instanceof ExprList ? (ExprList) values : single(values);
        boolean constants = list.stream().allMatch(Expr::isConstant);
        if (isField(field) && constants) {
            ExprList in = new ExprList();
            for (Expr value : list) {
                in.add(caseInsensitive && value instanceof StringExpr
                        ? LikePattern.exact(((StringExpr) value).getString()) : value);
            }
            put(fieldKey(field), new Condition(new ConditionEntry("$in"), in));
        } else {
            ExprList operands = new ExprList();
            operands.add(field);
            operands.add(list);
            put(new ConditionEntry("$expr"), new Condition(new ConditionEntry("$in"), operands));
        }
    }

    private static ExprList single(Expr value) {
        ExprList list = new ExprList();
        list.add(value);
        return list;
    }
}
