/*
 * Holds the ordered results of a one-to-many join as one value; converting it yields a list of
 * each child's value, and it reports an error if any child does.
 */
package t3.utils.al.aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class ResultList implements ResultValue
{
    private final List<ResultValue> children = new ArrayList<>();
    public void add(ResultValue value)
    {
        children.add(value);
    }

    public List collectValues()
    {
        return children.stream().map(ResultValue::toValue).collect(Collectors.toList());
    }

    public int size()
    {
        return children.size();
    }

    @Override
    public boolean hasFieldError()
    {
        return children.stream().anyMatch(ResultValue::hasFieldError);
    }

    @Override
    public boolean hasRowError()
    {
        return children.stream().anyMatch(ResultValue::hasRowError);
    }

    @Override
    public Object toValue()
    {
        // An empty list converts to an empty list and reports no errors.
        return collectValues();
    }
}
