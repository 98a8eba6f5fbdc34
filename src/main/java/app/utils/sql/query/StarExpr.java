package app.utils.sql.query;

/**
 * The * of SELECT * and COUNT(*): every field, or every row.
 */
public class StarExpr extends Expr {
    public StarExpr() {
        super("*");
    }
}
