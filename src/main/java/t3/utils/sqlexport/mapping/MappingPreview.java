package t3.utils.sqlexport.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.DataRow;
import t3.utils.sqlexport.model.RowMapping;
import t3.utils.sqlexport.model.RowNode;
import t3.utils.sqlexport.model.StageNode;
import t3.utils.sqlexport.model.TableSink;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * The rows a few documents give the tables of a mapping, for showing before the migration runs.
 * Mapping the documents also marks the columns whose values do not fit their type (invalid) and
 * those that got only NULLs.
 */
public class MappingPreview implements TableSource, SchemaSource {

    private final List<SqlTable> tables = new ArrayList<>();
    private final Map<SqlTable, TableDetails> details = new LinkedHashMap<>();

    public MappingPreview(CollectionMapping mapping, List<DocumentField> documents) {
        Map<SqlObjectName, SqlTable> byTable = new LinkedHashMap<>();
        for (SqlObjectName table : mapping.getSqlSchema().getTables()) {
            SqlTable sqlTable = new SqlTable(table);
            byTable.put(table, sqlTable);
            tables.add(sqlTable);
            details.put(sqlTable, new TableDetails());
            for (ColumnRef column : table.getColumns()) {
                column.setInvalid(false);
                column.setNullValue(true);
            }
        }
        try (SqlRecordSession session = new SqlRecordSession("Preview", null, null)) {
            for (DocumentField document : documents) {
                RowMapping rows = mapping.mapRecord(session, document);
                for (Map.Entry<SqlObjectName, TableSink> sink : rows.getTableSinks().entrySet()) {
                    TableDetails tableDetails = details.get(byTable.get(sink.getKey()));
                    for (RowNode row : sink.getValue().getRows()) {
                        tableDetails.getRows().add(new DataRow(row));
                        for (Map.Entry<ColumnRef, StageNode> value : row.getDependencies().entrySet()) {
                            if (value.getValue() != null && value.getValue().getValue() != null) {
                                value.getKey().setNullValue(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<SqlTable> getTables() {
        return tables;
    }

    @Override
    public Map<SqlTable, TableDetails> getDetails() {
        return details;
    }
}
