/*
 * Represents the SQL AVG aggregate over one identifier: any other argument is rejected at
 * construction, and the aggregate renders as a MongoDB $avg on that field path.
 */
package app.utils.sql.query;

import org.bson.Document;

class AvgExpression extends Aggregate {
    public AvgExpression(Expression expression) {
        super(expression);
        if (!isIdentifier(expression)) {
            throw new IllegalArgumentException("argument to AVG must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "AVG";
    }

    @Override
    public Document toDocument() {
        return new Document("$avg", "$" + getIdentifier());
    }
}
