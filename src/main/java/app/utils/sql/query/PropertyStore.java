package app.utils.sql.query;

/**
 * The parts of one FROM table: join type, table name, alias and ON condition.
 */
public class PropertyStore {
    final JoinType joinType;
    final String name;
    final String alias;
    final OpExpr onCondition;

    public PropertyStore(JoinType joinType, String name, String alias, OpExpr onCondition) {
        this.joinType = joinType;
        this.name = name;
        this.alias = alias;
        this.onCondition = onCondition;
    }
}
