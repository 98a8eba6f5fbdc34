package app.utils.sql.query;

/**
 * A condition, as MongoDB writes one: {field: {$op: value}}, {$and: [...]}, {$expr: ...}. The
 * factories put the field first and fall back to $expr where both sides are computed.
 */
public abstract class OpExpr extends Expr {

    protected OpExpr(Object value) {
        super(value);
    }

    /**
     * $and / $or over the operands, each taken as a condition; $not of a condition becomes $nor,
     * $not of a LIKE pattern stays {$not: pattern} so it can stand under a field.
     */
    public static Expr create(String operator, Expr operand) {
        if ("$not".equals(operator)) {
            if (operand instanceof LikePattern) {
                return new Condition(new ConditionEntry("$not"), operand);
            }
            ExprList single = new ExprList();
            single.add(asCondition(operand));
            return new Condition(new ConditionEntry("$nor"), single);
        }
        ExprList conditions = new ExprList();
        if (operand instanceof ExprList) {
            for (Expr expr : (ExprList) operand) {
                conditions.add(asCondition(expr));
            }
        } else {
            conditions.add(asCondition(operand));
        }
        return new Condition(new ConditionEntry(operator), conditions);
    }

    /** {field: value}, the value being a pattern or an operator document for that field. */
    public static Expr create(Expr field, Expr value) {
        if (!isField(field)) {
            throw new IllegalArgumentException("A column name is expected on the left side, not " + field);
        }
        return new Condition(fieldKey(field), value);
    }

    /**
     * field $op constant becomes {field: {$op: constant}}; with caseInsensitive a string is matched
     * for equality as a whole-value pattern ignoring case. Any other pair of operands is compared
     * with $expr.
     */
    public static Expr create(Expr left, String operator, Expr right, boolean caseInsensitive) {
        if (operator == null) {
            throw new IllegalArgumentException("Unsupported comparison operator");
        }
        Expr value = right != null ? right : NullLiteral.VALUE;
        if (isField(left) && isConstant(value)) {
            if (caseInsensitive && value instanceof StringExpr && ("$eq".equals(operator) || "$ne".equals(operator))) {
                Expr pattern = LikePattern.exact(((StringExpr) value).getString());
                return create(left, "$eq".equals(operator) ? pattern : create("$not", pattern));
            }
            return create(left, new Condition(new ConditionEntry(operator), value));
        }
        ExprList operands = new ExprList();
        operands.add(left);
        operands.add(value);
        return new Condition(new ConditionEntry("$expr"), new Condition(new ConditionEntry(operator), operands));
    }

    /**
     * Only a stored field can be keyed directly; an aggregate (HAVING count(*) > 1) is compared
     * through $expr, which also keeps it in the condition for the $group stage to compute.
     */
    static boolean isField(Expr expr) {
        return isIdentifier(expr);
    }

    static FieldRefBase fieldKey(Expr field) {
        return FieldRefBase.named(((ScopedPropertyStore) field).getName());
    }

    /** A plain value or field used as a condition is tested for truth, as SQL does. */
    static Expr asCondition(Expr expr) {
        if (expr instanceof OpExpr) {
            return expr;
        }
        return new Condition(new ConditionEntry("$expr"), expr);
    }
}
