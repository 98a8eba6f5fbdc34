package app.utils.sql.query;

import org.bson.Document;

/**
 * A constant from the SQL text; of() picks the form that prints it as SQL would show it.
 */
public class ConstantExpr extends Value {
    protected ConstantExpr(Object value) {
        super(value);
    }

    public static Expr of(Object value) {
        if (value == null) {
            return NullLiteral.VALUE;
        }
        if (value instanceof String) {
            return new StringExpr((String) value);
        }
        if (value instanceof Document) {
            return new BsonExpression((Document) value);
        }
        return new ValueWrapper(value);
    }
}
