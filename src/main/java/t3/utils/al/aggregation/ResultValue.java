/*
 * A node of the result tree: a plain value plus field and row error flags.
 */
package t3.utils.al.aggregation;

interface ResultValue
{
    Object toValue();
    boolean hasFieldError();
    boolean hasRowError();
}
