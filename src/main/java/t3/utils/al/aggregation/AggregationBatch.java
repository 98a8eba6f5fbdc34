/*
 * Resolves one join step for a batch of rows. Each row becomes a ResultGroup keyed by its join
 * values, and one keyed query fetches the matching target rows. Each result is then handed to
 * every group whose key it equals, through the multimap index built in the constructor.
 */
package t3.utils.al.aggregation;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.TableInfo;
import t3.veltavio.columns.RowSchema;
import t3.utils.lineage.FieldMapping;

class AggregationBatch {
    final String alias;
    final TableInfo source;
    final List<FieldMapping> fieldMappings;
    final Set requestedFields;
    final List<Row> rows;
    final List<ResultGroup> groups;
    private final Multimap<Map, ResultGroup> groupIndex;

    public AggregationBatch(String alias, TableInfo source, List<FieldMapping> fieldMappings, Set requestedFields, List<Row> rows) {
        this.alias = alias;
        this.source = source;
        this.fieldMappings = fieldMappings;
        this.requestedFields = requestedFields;
        this.rows = rows;
        // There is one group per row, in row order; rows that lack the alias get a null key, and
        // since assignResult only looks up non-null maps, those groups never receive matches.
        this.groups = rows.stream().map(r -> new ResultGroup(this, r)).collect(Collectors.toList());
        groupIndex = HashMultimap.create();
        for(ResultGroup group : groups)
        {
            groupIndex.put(group.keyValues, group);
        }
    }

    public List collectLookupKeys()
    {
        List rowKeys = new ArrayList();
        for(Row row : rows)
        {
            if(row.hasField(alias))
            {
                // Values are taken in fieldMappings order, the same order executeAndAssign uses
                // for the target column names, because the query runner pairs them by position.
                rowKeys.add(fieldMappings.stream()
                        .map(e -> row.getValueFor(alias).getColumn(e.getSourceField()))
                        .collect(Collectors.toList()));
            }
        }
        return rowKeys;
    }
    void executeAndAssign(KeyedQueryRunner binder)
    {
        List columnNames = fieldMappings.stream().map(FieldMapping::getTargetField).collect(Collectors.toList());
        List<RowSchema> results = binder.queryMatchingRows(source, List.copyOf(requestedFields), columnNames, collectLookupKeys());
        for(RowSchema match : results)
        {
            this.assignResult(match);
        }
    }

    private void assignResult(RowSchema result)
    {
        Map index = new HashMap();
        for(FieldMapping cond : fieldMappings)
        {
            // The key is rebuilt under the source field names so it equals a group's keyValues;
            // e.g. mapping cust_id to id, a result with id 7 gives {cust_id=7}, which matches
            // every row whose cust_id is 7.
            index.put(cond.getSourceField(), result.getColumn(cond.getTargetField()).getValue());
        }
        for (ResultGroup resultGroup : groupIndex.get(index))
        {
            resultGroup.matches.add(result);
        }
    }
}
