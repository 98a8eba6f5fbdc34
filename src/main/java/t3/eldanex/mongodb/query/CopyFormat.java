package t3.eldanex.mongodb.query;

/**
 * A change a query builder's button applies to the builder's query, such as a sort on the selected
 * field.
 */
public interface CopyFormat {
    void apply();
}
