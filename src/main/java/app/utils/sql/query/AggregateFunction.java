package app.utils.sql.query;

import java.util.List;

import org.bson.Document;

/**
 * COUNT, SUM, MIN and MAX. COUNT(*) counts rows, COUNT(field) the rows where the field is set;
 * the others take a field.
 */
class AggregateFunction extends Aggregate {
    private final String function;

    AggregateFunction(String function, Expression argument) {
        super(argument);
        this.function = function;
        boolean countAll = "COUNT".equals(function) && argument instanceof StarExpr;
        if (!countAll && !isIdentifier(argument)) {
            throw new IllegalArgumentException("argument to " + function + " must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return function;
    }

    @Override
    public Document toDocument() {
        if ("COUNT".equals(function)) {
            if (getArgument() instanceof StarExpr) {
                return new Document("$sum", 1);
            }
            // A missing field and null both count as not set.
            Document isSet = new Document("$gt", List.of("$" + getIdentifier(), null));
            return new Document("$sum", new Document("$cond", List.of(isSet, 1, 0)));
        }
        return new Document("$" + function.toLowerCase(), "$" + getIdentifier());
    }
}
