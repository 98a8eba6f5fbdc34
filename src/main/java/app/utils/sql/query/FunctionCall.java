package app.utils.sql.query;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bson.Document;

/**
 * A call of a scalar SQL function, computed by the matching MongoDB expression operator.
 * Aggregate functions become Aggregate nodes instead.
 */
public class FunctionCall extends Expr {

    /** SQL function to MongoDB operator; each takes its arguments in the same order. */
    private static final Map<String, String> OPERATORS = Map.of(
            "UPPER", "$toUpper",
            "LOWER", "$toLower",
            "LENGTH", "$strLenCP",
            "ABS", "$abs",
            "IFNULL", "$ifNull",
            "COALESCE", "$ifNull",
            "ROUND", "$round",
            "TRIM", "$trim");

    private final String name;

    private FunctionCall(String name, Expr args) {
        super(args);
        this.name = name;
    }

    /**
     * COUNT/SUM/AVG/MIN/MAX give aggregates and take exactly one argument; other names must be
     * functions MongoDB can compute.
     */
    public static Expr create(ScopedPropertyStore name, Expr args) {
        String function = name.getName().toUpperCase(Locale.ROOT);
        ExprList list = args instanceof ExprList ? (ExprList) args : new ExprList(args == null ? List.of() : List.of(args));
        switch (function) {
        case "COUNT":
        case "SUM":
        case "AVG":
        case "MIN":
        case "MAX":
            if (list.size() != 1) {
                throw new IllegalArgumentException(function + " takes one argument");
            }
            return "AVG".equals(function) ? new AvgExpression(list.get(0)) : new AggregateFunction(function, list.get(0));
        default:
            if (!OPERATORS.containsKey(function)) {
                throw new IllegalArgumentException("Function " + function + " is not supported");
            }
            return new FunctionCall(function, list);
        }
    }

    public ExprList getArgs() {
        return (ExprList) getValue();
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitFunctionCall(this);
    }

    @Override
    public Object toBson(QueryContext context) {
        String operator = OPERATORS.get(name);
        List<?> args = (List<?>) getArgs().toBson(context);
        if ("$trim".equals(operator)) {
            return new Document(operator, new Document("input", args.get(0)));
        }
        return new Document(operator, args.size() == 1 && !"$ifNull".equals(operator) && !"$round".equals(operator) ? args.get(0) : args);
    }

    @Override
    public String toString() {
        return name + "(" + getArgs() + ")";
    }
}
