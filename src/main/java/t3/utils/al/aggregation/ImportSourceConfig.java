/*
 * Reads documents from a SQL database by following a lineage plan: forEach acquires a connection,
 * validates the plan against database metadata and opens a cursor over the root dataset, and
 * openCursor hands the plan to a StageNode. The helpers below turn rows into nested results:
 * populateRows attaches one matching row per join lineage, collectNestedResults runs batched
 * one-to-many queries and groups their rows back under each outer row, buildNestedMap assembles a
 * DocumentNode per row, and resolveLookups maps single columns. The connection, query runner and
 * selected-field map are only set in forEach, so it must run before any helper that queries; close
 * releases them.
 */
package t3.utils.al.aggregation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.ReadContext;
import app.veltavio.ResultMapper;
import app.veltavio.SqlStatementFactory;
import app.veltavio.TableInfo;
import app.veltavio.builder.StatementBuilder;
import t3.veltavio.connection.PropertyStore;
import t3.veltavio.connection.TableViewOwner;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.access.RowCursor;
import t3.veltavio.mapping.DataSource;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.query.SelectQuery;
import t3.utils.ListUtils;
import t3.utils.lineage.ArrayNode;
import t3.utils.lineage.ColumnRef;
import t3.utils.lineage.CustomQueryDataset;
import t3.utils.lineage.Dataset;
import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.FieldLineage;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.LineageNode;
import t3.utils.lineage.MetadataReader;
import t3.utils.lineage.RootContextNode;
import t3.utils.lineage.TableDataset;
import t3.utils.validation.ErrorCollection;
import t3.utils.validation.MetadataValidator;
import t3.utils.validation.ValidationError;
import app.utils.connman.ConnectionException;
import app.utils.document.DocumentEntry;
import app.utils.document.OptionsSorter;
import t3.utils.export.tabletree.EmptyDocumentException;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;
import t3.utils.transfer.ValidationException;
import t3.utils.pylo.documents.DocumentCursor;
import t3.utils.pylo.documents.DocumentSource;

public class ImportSourceConfig implements DocumentSource
{
    /**
     * Marks an unbounded root query; it is passed to the select's limit unchanged.
     */
    public static final int NO_LIMIT = -1;
    /**
     * Counts the root table selects built in forEach; close logs the total.
     */
    public int queryCount = 0;
    private final PropertyStore connectionSource;
    private ComparisonSorter connection;
    private KeyedQueryRunner binder;
    private final ReadContext options;
    private final LineageGraph queryPlan;
    /**
     * Fetch size for the root cursor, and also the number of outer rows sent in one nested query.
     */
    final int batchSize = 5000;
    final int limit;
    /**
     * Caps the entries in each nested list; -1 disables the cap.
     */
    private final int maxRows;
    RowCursor cursor;
    /**
     * Maps a dataset name to the set of its field names that the plan selects; it is filled in
     * forEach.
     */
    private Map selectedFields;

    public ImportSourceConfig(PropertyStore connectionSource, LineageGraph query, ReadContext options)
    {
        this(connectionSource, query, options, NO_LIMIT, -1);
    }
    public ImportSourceConfig(ComparisonSorter connection, LineageGraph query, ReadContext options)
    {
        this(connection, query, options, NO_LIMIT, -1);
    }
    public ImportSourceConfig(ComparisonSorter connection, LineageGraph query, ReadContext options, int limit, int maxRows)
    {
        this(new TableViewOwner(connection), query, options, limit, maxRows);
    }
    public ImportSourceConfig(PropertyStore connectionSource, LineageGraph query, ReadContext options, int limit, int maxRows)
    {
        this.connectionSource = connectionSource;
        this.queryPlan = query;
        this.options = options;
        this.limit = limit;
        this.maxRows = maxRows;
        OptionsSorter optionsSorter = new OptionsSorter(options);
        // Registers the field options of every group node in the plan with an OptionsSorter built
        // over the read options.
        List<GroupNode> groupNodes = ListUtils.filterByType(queryPlan.getAllNodes(), GroupNode.class);
        for(GroupNode groupNode : groupNodes)
        {
            optionsSorter.add(groupNode.getFieldOptions());
        }
    }

    @Override
    public void forEach(Consumer act)
    {
        try
        {
            connection = connectionSource.acquire();
            this.binder = new KeyedQueryRunner(connection);
        }
        catch (InterruptedException e)
        {
            throw new ValidationException(e);
        }
        catch (ConnectionException e)
        {
            throw new ValidationException(e);
        }

        MetadataValidator validator = new MetadataValidator(new MetadataReader(connection));
        ErrorCollection validationResult = validator.validate(queryPlan);
        // Validation runs against live metadata before any query, and all errors are joined, one
        // per line, into a single ValidationException message.
        if(validationResult.hasErrors())
        {
            throw new ValidationException(validationResult.getErrors().stream().map(ValidationError::toString).collect(Collectors.joining(System.lineSeparator())));
        }
        selectedFields = queryPlan.getFieldNameMappings();
        Dataset rootDataset = queryPlan.getRoot().getHandle().getDataset();
        String query = null;
        // Only table and custom-query roots are handled: a table root gets a generated select of
        // just its selected fields with the limit, while a custom query's text is run unchanged,
        // without field selection or limit.
        if(rootDataset instanceof TableDataset)
        {
            String namespace = ((TableDataset)rootDataset).getNamespace();
            String table = ((TableDataset)rootDataset).getTable();
            String tableReference = ((TableDataset)rootDataset).getTableReference();

            StatementBuilder statementBuilder =  connection.createStatementBuilder();
            statementBuilder.setTarget(namespace, table);
            // The consumer receives a progress message, not documents.
            act.accept("Performing SQL query...");
            SqlStatementFactory builder =
                    statementBuilder.build(SelectQuery.select(List.copyOf(getSelectedFields(rootDataset.getName()))).from(tableReference).limit(limit));
            queryCount++;
            query = builder.buildEmpty().toSqlString();
        }
        else if(rootDataset instanceof CustomQueryDataset)
        {
            query = ((CustomQueryDataset)rootDataset).getQuery();
        }
        else
        {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        // Opens the root cursor with fetch size batchSize; it stays open until close.
        cursor = connection.query(query, batchSize);
    }

    private Set getSelectedFields(String name)
    {
        // A dataset with no entry yields an empty set, which makes collectNestedResults skip its
        // query.
        return (Set) selectedFields.getOrDefault(name, Collections.emptySet());
    }

    @Override
    public void close() throws Exception
    {
        Logger.debug("Total queries: " + queryCount);
        // The cursor and connection are closed only when forEach got far enough to create them, so
        // close can follow a forEach that failed early.
        if (cursor != null)
        {
            cursor.close();
        }
        if(connection != null)
        {
            connectionSource.release();
        }
    }

    @Override
    public long size()
    {
        return -2;
    }

    @Override
    public String getDisplayString()
    {
        // A table root is shown by its display name and any other root by its dataset name, each
        // followed by the connection description.
        Dataset datasetNode = queryPlan.getRootDataset();
        if(datasetNode instanceof TableDataset)
        {
            return String.format("%s @ %s", ((TableDataset) datasetNode).getDisplayName(), connectionSource.getConnectionInfo().describe(true));
        }
        else
        {
            return String.format("%s @ %s", datasetNode.getName(), connectionSource.getConnectionInfo().describe(true));
        }
    }

    @Override
    public DocumentCursor openCursor()
    {
        RootContextNode rootNode = queryPlan.getRoot();
        GroupNode rootObjectNode = queryPlan.getRootObjectNode();
        Dataset rootDataset = rootNode.getHandle().getDataset();
        // Builds the cursor from the plan's root context, its dataset and the root object node; no
        // connection is acquired here.
        return new StageNode(this, rootDataset, rootNode, rootObjectNode);
    }

    void populateRows(List<Row> rows, DatasetHandle dsNode)
    {
        // Lineages are applied in list order over the same rows, so a later lineage whose alias
        // equals an earlier joined dataset's name can read the value just stored.
        List<FieldLineage> joinRefs = dsNode.getFieldLineages();
        for(FieldLineage fieldLineage : joinRefs)
        {
            Dataset joinedDataset = fieldLineage.getDataset();
            // Every joined dataset must be a TableDataset; the cast fails for any other kind.
            TableInfo joinTableInfo = ((TableDataset) joinedDataset).getTableInfo();
            AggregationBatch batch = new AggregationBatch(fieldLineage.getAlias(),
                    joinTableInfo, fieldLineage.getFieldMappings(), getSelectedFields(joinedDataset.getName()), rows);
            batch.executeAndAssign(binder);
            for(ResultGroup group : batch.groups)
            {
                // Only the first match is kept per row, under the joined dataset's name; rows with
                // no match, or lacking the alias, get no value, and resolveLookups then skips them
                // for that dataset.
                if(!group.matches.isEmpty())
                {
                    RowSchema found = group.matches.get(0);
                    group.row.putValue(joinedDataset.getName(), found);
                }
            }
        }
    }

    private Map<Row, ResultValue> collectNestedResults(ArrayNode joinNode, List<Row> outerRows) throws ExportException
    {
        DatasetHandle dsNode = joinNode.getHandle();
        Dataset subqueryDataset = dsNode.getDataset();
        Set requestedFields = getSelectedFields(subqueryDataset.getName());
        // With no selected fields there is no query and the map is empty, so buildNestedMap adds
        // no entry for this key to any document.
        if(requestedFields.isEmpty())
        {
            return new HashMap<>();
        }
        TableInfo spec = ((TableDataset)subqueryDataset).getTableInfo();
        List<Row> fullRows = new ArrayList<>();
        Map<Row, Row> nestedToOuterRow = new LinkedHashMap<>();
        int i = 0;
        // Outer rows are sent in chunks of batchSize; e.g. 12000 rows give queries for rows
        // 0-4999, 5000-9999 and 10000-11999.
        while(i < outerRows.size())
        {
            // Query the joined table for at most batchSize outer rows at a time
            int nextLoop = i + batchSize;
            List<Row> batch = new ArrayList<>();
            while(i < nextLoop && i < outerRows.size())
            {
                batch.add(outerRows.get(i));
                i++;
            }
            AggregationBatch req = new AggregationBatch(dsNode.getAlias(), spec, dsNode.getFieldMappings(), requestedFields, batch);
            req.executeAndAssign(binder);
            for(ResultGroup matches : req.groups)
            {
                for(RowSchema match : matches.matches)
                {
                    // Each match becomes a copy of the outer row with the match added under the
                    // subquery dataset name, so one outer row fans out to one row per match while
                    // the outer Row stays unchanged.
                    Row nr = new Row(matches.row.values);
                    nr.putValue(subqueryDataset.getName(), match);
                    fullRows.add(nr);
                    // Row keeps identity equality, so this map links each fanned-out row back to
                    // the exact outer row it came from.
                    nestedToOuterRow.put(nr, matches.row);
                }
            }
        }
        // Lookups on the nested dataset are resolved on the fanned-out rows before the child node
        // is built from them.
        populateRows(fullRows, dsNode);
        Map<Row, ? extends ResultValue> records;
        LineageNode subquery = joinNode.getChild();
        records = null;
        // The child decides each nested element: a group gives a document, a column reference
        // gives a single value, and another array gives a list built by recursion; any other type
        // is logged and leaves records null.
        if(subquery instanceof GroupNode)
        {
            records = buildNestedMap(fullRows, ((GroupNode)subquery).entries());
        }
        else if(subquery instanceof ColumnRef)
        {
            records = resolveLookups(fullRows, (ColumnRef)subquery);
        }
        else if(subquery instanceof ArrayNode)
        {
            records = collectNestedResults((ArrayNode)subquery, fullRows);
        }
        else if(subquery != null)
        {
            Logger.error("Unexpected Node type: " + subquery.getClass().getCanonicalName());
        }

        Map<Row, ResultValue> out = new LinkedHashMap<>();
        // Every outer row starts with an empty list, in outer-row order, so a row without matches
        // still yields an empty list.
        for(Row row : outerRows)
        {
            out.put(row, new ResultList());
        }
        if(records != null)
        {
            for (Map.Entry<Row, ? extends ResultValue> entry : records.entrySet())
            {
                Row outerRow = nestedToOuterRow.get(entry.getKey());
                ResultList outList = (ResultList) out.get(outerRow);
                // With maxRows 2 and three results for one outer row, the third is dropped; extra
                // results are skipped, not reported.
                if(maxRows != -1 && maxRows <= outList.size())
                {
                    continue;
                }
                outList.add(entry.getValue());
            }
        }

        return out;
    }

    final Map<Row, ResultValue> buildNestedMap(List<Row> rows, List<Pair<String, LineageNode>> fields) throws ExportException
    {
        // The document key order follows the plan entries, whatever order the fields are filled in
        // below.
        List<String> fieldOrder = fields.stream().map(Pair::getKey).collect(Collectors.toList());
        List<Pair<String, LineageNode>> lookups = filterLookupPairs(fields);
        Map<String, List<Pair<String, LineageNode>>> resolvedFields = lookups.stream().collect(
                Collectors.groupingBy(p -> ((ColumnRef)p.getValue()).getSource().getDatasetName()));
        Map<Row, ResultValue> objects = new LinkedHashMap<>();
        for(Row row : rows)
        {
            objects.put(row, new DocumentNode(fieldOrder));
        }
        List<Pair<String, LineageNode>> lookups2 = filterLookupPairs(fields);
        // A row missing the looked-up dataset gets no field, so that key is absent from its
        // document; a mapping failure is stored as a ValueOrError with a null value.
        for(Pair<String, LineageNode> kv : lookups2)
        {
            String key = kv.getKey();
            ColumnRef lookup = (ColumnRef) kv.getValue();
            Map<Row, ValueOrError> resolved = resolveLookups(rows, lookup);
            for (Map.Entry<Row, ValueOrError> entry : resolved.entrySet())
            {
                ValueOrError result = entry.getValue();
                ((DocumentNode)objects.get(entry.getKey())).putField(key, result);
            }
        }
        List<Pair<String, LineageNode>> objectFields = filterGroupPairs(fields);
        for(Pair<String, LineageNode> kv : objectFields)
        {
            // A nested group is built over the same rows, so every row gets a nested document,
            // which is empty if none of its fields resolved.
            Map<Row, ResultValue> nested = buildNestedMap(rows, ((GroupNode)kv.getValue()).entries());
            String key = kv.getKey();
            for(Map.Entry<Row, ResultValue> entry : nested.entrySet())
            {
                ((DocumentNode)objects.get(entry.getKey())).putField(key, entry.getValue());
            }
        }
        List<Pair<String, LineageNode>> subqueryFields = filterSubqueryPairs(fields);
        for(Pair<String, LineageNode> kv : subqueryFields)
        {
            // Array fields run further queries through collectNestedResults; a key repeated
            // anywhere in fields throws in putField.
            Map<Row, ResultValue> results = collectNestedResults((ArrayNode)kv.getValue(), rows);
            String key = kv.getKey();
            for (Map.Entry<Row, ResultValue> entry : results.entrySet())
            {
                ((DocumentNode)objects.get(entry.getKey())).putField(key, entry.getValue());
            }
        }
        return objects;
    }

    private Map<Row, ValueOrError> resolveLookups(List<Row> rows,
                                                  ColumnRef lookup) throws ExportException
    {
        Map<Row, ValueOrError> objects = new LinkedHashMap<>();
        String key = lookup.getSource().getDatasetName();
        for(Row row : rows)
        {
            // The value comes from the row stored under the source's dataset name; rows without it
            // are left out of the result map.
            RowSchema match = row.getValueFor(key);
            if(match == null)
            {
                continue;
            }
            try
            {
                ResultMapper mapper = new ResultMapper(connection.getDialect());
                // The column is mapped by running a one-field mapping whose target name is the
                // fixed key placeholder and reading that child back; a null child leaves the row
                // out.
                DocumentEntry item = mapper.mapRecords(match,
                        options, List.of(createFieldSource("placeholder", lookup))).findChild("placeholder");
                if(item != null)
                {
                    objects.put(row, ValueOrError.ofValue(item.getValue()));
                }
            }
            catch (OmitDocumentException | EmptyDocumentException e)
            {
                // Only omit and empty failures are kept, as error values for this row; any other
                // exception from mapping propagates to the caller.
                objects.put(row, ValueOrError.ofError(e));
            }
        }
        return objects;
    }

    private static DataSource createFieldSource(String key, ColumnRef lookup)
    {
        return new LookupField(lookup, key);
    }

    private static List<Pair<String, LineageNode>> filterLookupPairs(List<Pair<String, LineageNode>> fields)
    {
        return filterPairsByType(fields, ColumnRef.class);
    }
    private static List<Pair<String, LineageNode>> filterSubqueryPairs(List<Pair<String, LineageNode>> fields)
    {
        return filterPairsByType(fields, ArrayNode.class);
    }
    private static List<Pair<String, LineageNode>> filterGroupPairs(List<Pair<String, LineageNode>> fields)
    {
        return filterPairsByType(fields, GroupNode.class);
    }
    private static List<Pair<String, LineageNode>> filterPairsByType(List<Pair<String, LineageNode>> fields, Class type)
    {
        return fields.stream()
                .filter(f -> type.isInstance(f.getValue()))
                .map(f -> new Pair<>(f.getKey(), (LineageNode)type.cast(f.getValue())))
                .collect(Collectors.toList());
    }
}
