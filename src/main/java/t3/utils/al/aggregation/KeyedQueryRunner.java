/*
 * Runs one select per batch that fetches every row of a table whose join columns equal any of the
 * given lookup tuples. Each lookup value is bound with the SQL type of its target column, and
 * table schemas are read once per table and cached.
 */
package t3.utils.al.aggregation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlStatementFactory;
import app.veltavio.TableInfo;
import app.veltavio.builder.StatementBuilder;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.model.ColumnDefinition;
import app.veltavio.cell.ColumnNode;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.model.TableSchema;
import t3.veltavio.query.CopyFormat;
import t3.veltavio.query.EncryptedSecret;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.SqlType;

class KeyedQueryRunner
{
    private final ComparisonSorter connection;
    private final Map<TableInfo, TableSchema> schemaCache = new HashMap<>();
    public KeyedQueryRunner(ComparisonSorter connection)
    {
        this.connection = connection;
    }

    List queryMatchingRows(TableInfo table, List requestedFields, List joinFields, List rowLookups)
    {
        StatementBuilder statementBuilder =  connection.createStatementBuilder();
        statementBuilder.setTarget(table.getNamespace(), table.getTable());
        CopyFormat condition;
        // With join fields [a, b] and three lookups, the all-equal condition over a and b is
        // repeated three times and joined with anyOf; with no fields or no lookups, where gets
        // null.
        if(!joinFields.isEmpty() && !rowLookups.isEmpty())
        {
            condition = EncryptedSecret.allEqual(joinFields);
            List<CopyFormat> conditions = Collections.nCopies(rowLookups.size(), condition);
            condition = EncryptedSecret.anyOf(conditions);
        }
        else
        {
            condition = null;
        }
        SqlStatementFactory statement = statementBuilder
                .build(SelectQuery.select(requestedFields).from(table.getQualifiedName()).where(condition));
        List params;
        // Parameters are added lookup by lookup and, within one lookup, in join-field order, so
        // the example gives six values ordered a1, b1, a2, b2, a3, b3 to fill the repeated
        // condition.
        params = collectRowParams(table, joinFields, rowLookups);

        List<RowSchema> results = connection.executeQuery(statement, params);

        return results;
    }

    private List collectRowParams(TableInfo table, List joinFields, List rowLookups)
    {
        List paramValues = new ArrayList();
        for(List rowValues : (List<List>) rowLookups)
        {
            paramValues.addAll(bindRowParams(table, joinFields, rowValues));
        }
        return paramValues;
    }

    private List bindRowParams(TableInfo table, List joinFields, List resourceTypes)
    {
        // computeIfAbsent reads a table's schema only on first use, keyed by TableInfo, for the
        // life of this runner.
        TableSchema schema = schemaCache.computeIfAbsent(table, (k) ->
        {
            return connection.readTableSchema(k);
        });

        List paramValues = new ArrayList();
        for(int i = 0; i < joinFields.size(); i++)
        {
            String key = (String) joinFields.get(i);
            // The i-th lookup value pairs with the i-th join field, so both lists must have equal
            // length and order.
            ColumnNode cn = (ColumnNode) resourceTypes.get(i);
            ColumnDefinition column = schema.findColumn(key).get();
            SqlType type = (SqlType) column.getType().visit(new SqlTypeVisitor(this));
            paramValues.add(new t3.veltavio.tosql.ResourceType(type, cn.getValue()));
        }
        return paramValues;
    }
}
