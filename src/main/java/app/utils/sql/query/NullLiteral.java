package app.utils.sql.query;

/**
 * SQL NULL, which MongoDB matches against missing fields and null values alike.
 */
public class NullLiteral extends ConstantExpr {
    public static final NullLiteral VALUE = new NullLiteral();

    private NullLiteral() {
        super(null);
    }

    @Override
    public String toString() {
        return "NULL";
    }
}
