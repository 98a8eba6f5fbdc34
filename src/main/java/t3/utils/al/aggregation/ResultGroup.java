/*
 * Pairs one outer row with the join-key values taken from it and collects the target rows that
 * match those values.
 */
package t3.utils.al.aggregation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.veltavio.columns.RowSchema;
import t3.utils.lineage.FieldMapping;

class ResultGroup
{
    final Row row;
    final Map keyValues;
    final List<RowSchema> matches;
    final AggregationBatch batch;
    public ResultGroup(AggregationBatch batch, Row row)
    {
        this.batch = batch;
        matches = new ArrayList<>();
        this.row = row;

        // Keys are source field names holding the row's values under the batch alias; a row
        // lacking the alias has a null key and is never matched.
        if(row.hasField(batch.alias))
        {
            keyValues = new HashMap<>();
            for(FieldMapping fieldMapping : batch.fieldMappings)
            {
                keyValues.put(fieldMapping.getSourceField(), row.getValueFor(batch.alias).getColumn(fieldMapping.getSourceField()).getValue());
            }
        }
        else
        {
            keyValues = null;
        }
    }
}
