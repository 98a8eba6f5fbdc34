package app.utils.sql.query;

/**
 * A string literal; LIKE patterns and ESCAPE characters must be one.
 */
public class StringExpr extends ConstantExpr {
    StringExpr(String value) {
        super(value);
    }

    public String getString() {
        return (String) getValue();
    }

    @Override
    public String toString() {
        return "'" + getString().replace("'", "''") + "'";
    }
}
