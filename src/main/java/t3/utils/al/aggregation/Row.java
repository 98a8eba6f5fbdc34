/*
 * Holds one joined record as a map from dataset name to that dataset's row.
 */
package t3.utils.al.aggregation;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.columns.RowSchema;

class Row
{
    /**
     * Row keeps Object identity equality, so maps keyed by Row tell apart rows with equal
     * contents.
     */
    final Map values;
    Row(Map values)
    {
        // The map is copied, so putValue on a derived row leaves its source row unchanged.
        this.values = new HashMap<>(values);
    }

    public RowSchema getValueFor(String name)
    {
        return (RowSchema) values.get(name);
    }

    public boolean hasField(String key)
    {
        return values.containsKey(key);
    }

    public static Row of(String alias, RowSchema value)
    {
        Map fields = new HashMap<>();
        fields.put(alias, value);
        return new Row(fields);
    }

    public void putValue(String datasetName, RowSchema result)
    {
        values.put(datasetName, result);
    }
}
