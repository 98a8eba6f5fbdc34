/*
 * Turns a resource type's table mappings into StatementBatch lists that create, alter and drop
 * tables and insert mapped rows. All methods share one StatementBuilder, made from the export
 * config's SQL format, which receives each table through addTable while createTableStatements
 * runs. Drops use the table dependency order from GraphOrder, reversed, or schema order when
 * ordering fails. Inserts visit each row's foreign-key dependencies depth first, so a referenced
 * row is emitted before any row that points at it.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlRenderable;
import app.veltavio.builder.StatementBuilder;
import t3.veltavio.tosql.ColumnValue;
import t3.veltavio.tosql.TableBuilder;
import t3.utils.CycleException;
import t3.utils.GraphOrder;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.ForeignColumnRef;
import t3.utils.sqlexport.model.ResourceType;
import t3.utils.sqlexport.model.RowMapping;
import t3.utils.sqlexport.model.RowNode;
import t3.utils.sqlexport.model.StageNode;
import t3.utils.sqlexport.schema.SqlObjectName;
import t3.utils.sqlexport.model.TableSink;

/**
 * Builds SQL DML and DDL statements for a given schema mapping.
 */
public class SqlChangeBuilder {
  private final ResourceType schema;
  private final StatementBuilder statementBuilder;

  public SqlChangeBuilder(ResourceType resourceType) {
    this.schema = resourceType;
    statementBuilder = resourceType.getExportContext().getExportConfig().getSqlFormat().createStatementBuilder();
  }

  /**
   * One CREATE TABLE batch per table in schema order, each with a rollback and a map from column
   * to its offset in the rendered script.
   */
  public List<StatementBatch> createTableStatements() {
    List<StatementBatch> batches = new ArrayList<>();
    boolean firstTable = true;
    for(SqlObjectName tableMapping : schema.getTables()) {
      String tableName = tableMapping.getName();
      TableBuilder ddlTableBuilder = new TableBuilder(tableName);
      for(ColumnRef requiredColumn : tableMapping.getColumns()) {
        String columnName = requiredColumn.getName();
        if(requiredColumn.isForeignKey()) {
          ForeignColumnRef referencable = (ForeignColumnRef) requiredColumn;
          ColumnRef foreignColumn = referencable.getReferencedColumn();
          String foreignTable = foreignColumn.getTable().getName();
          // The constraint name comes from the schema for this table pair, and the column takes
          // the referenced column's type.
          String key = schema.foreignKeyName(tableName, foreignTable);
          ddlTableBuilder.addColumn(columnName, foreignColumn.getType(), foreignTable, foreignColumn.getName(), key).setNullable(true);
        } else {
          ddlTableBuilder.addColumn(columnName, requiredColumn.getType());
        }
        // Runs after both branches, so NOT NULL overrides the nullable default given to foreign
        // keys.
        if(requiredColumn.isNotNull()) {
          ddlTableBuilder.findColumn(columnName).ifPresent(colBuilder -> colBuilder.setNullable(false));
        }
      }
      ddlTableBuilder.setPrimaryKey(tableMapping.getPrimaryKey().getName());
      statementBuilder.addTable(ddlTableBuilder);
      SqlRenderable statement = statementBuilder.buildCreateTable(tableName);
      // Same builder call as the drops below, with its second flag true and no cascade; firstTable
      // holds only for the first table in schema order.
      SqlRenderable rollback = statementBuilder.buildTableStatement(tableName, true, false, firstTable);
      firstTable = false;
      Map<ColumnRef, Integer> metadataMap = new HashMap<>();
      final String script = statement.toSqlString();
      // Each column maps to where its quoted name first appears in the script; a name not found
      // gets no entry.
      for(ColumnRef columnMapping : tableMapping.getColumns()) {
        int index = script.indexOf(statementBuilder.quoteIdentifier(columnMapping.getName()));
        if(index < 0) {
          continue;
        }
        metadataMap.put(columnMapping, index);
      }
      batches.add(new StatementBatch(SqlCommand.CREATE_TABLE, statement, rollback, tableMapping, metadataMap));
    }
    return batches;
  }

  /**
   * Calls schema.prepare first and keeps only tables whose ALTER TABLE text is not empty. Only the
   * table name is passed; start runs createTableStatements, which adds each table to
   * statementBuilder, before this.
   */
  public List<StatementBatch> alterTableStatements() {
    schema.prepare();
    List<StatementBatch> batches = new ArrayList<>();
    for(SqlObjectName tableMapping : schema.getTables()) {
      String tableName = tableMapping.getName();
      SqlRenderable statement = statementBuilder.buildAlterTable(tableName);
      SqlRenderable rollback = statementBuilder.buildAlterTableFollowUp(tableName);
      if(!statement.toSqlString().isEmpty()) {
        batches.add(new StatementBatch(SqlCommand.ALTER_TABLE, statement, rollback, tableMapping, Collections.emptyMap()));
      }
    }
    return batches;
  }

  /**
   * On a cycle it logs the error and returns null, and dropTableStatements then keeps schema
   * order.
   */
  private List<SqlObjectName> orderedTables() {
    List<SqlObjectName> tables = schema.getTables();
    try {
      return GraphOrder.order(tables, SqlObjectName::getReferencedTables, Set::of, new HashSet<>());
    } catch(CycleException cycleException) {
      Logger.error(cycleException, "Failed to order SQL Table Dependencies");
      return null;
    }
  }

  public List<StatementBatch> dropTableStatements(boolean cascade) {
    List<StatementBatch> batches = new ArrayList<>();
    boolean firstTable = true;
    List<SqlObjectName> orderedTables = orderedTables();
    List<SqlObjectName> tables;
    if(orderedTables == null) {
      tables = schema.getTables();
    } else {
      // Copied so reversing never alters the list GraphOrder returned.
      tables = new ArrayList<>(orderedTables);
      Collections.reverse(tables);
    }
    for(SqlObjectName tableMapping : tables) {
      String tableName = tableMapping.getName();
      // Drops carry no rollback, and a table whose rendered drop is empty yields no batch.
      SqlRenderable statement = statementBuilder.buildTableStatement(tableName, false, cascade, firstTable);
      firstTable = false;
      if(!statement.toSqlString().isEmpty()) {
        batches.add(new StatementBatch(SqlCommand.DROP_TABLE, statement, null, tableMapping, Collections.emptyMap()));
      }
    }
    return batches;
  }

  /**
   * For insertions, we order all insertions by their table order.
   * Make sure that tables with columns that reference previous tables
   * are handled after said tables have already been inserted.
   * Otherwise, given that the database will need to preserve referential integrity,
   * the insertion itself will fail with constraint errors.
   */
  private void collectInOrder(RowMapping main, RowNode sink, List<RowNode> output, Set<RowNode> mark) {
    // Marked rows return at once, so a row reached from several rows is emitted once. If an order
    // row references a customer row, visiting the order recurses into the customer first and
    // yields [customer, order].
    if(mark.contains(sink)) {
      return;
    }
    for(ColumnRef dependency : sink.getDependencies().keySet()) {
      if(!dependency.isForeignKey()) {
        continue;
      }
      ForeignColumnRef ref = (ForeignColumnRef) dependency;
      StageNode node = sink.getDependencies().get(ref);
      if(node == null) {
        continue;
      }
      SqlObjectName foreignTable = ref.getReferencedTable();
      TableSink partition = main.getTableSinks().get(foreignTable);
      // The referenced row is looked up in the referenced table's sink, then placed ahead by
      // recursion.
      RowNode resolved = partition.resolveRow(node);
      assert resolved != null;
      collectInOrder(main, resolved, output, mark);
    }
    // Added only after everything it references, giving the order insertStatements needs.
    mark.add(sink);
    output.add(sink);
  }

  /**
   * Covers every column of the table in column order; a column with no mapped stage node gets its
   * label with a null value.
   */
  private StatementBatch buildInsert(TableSink sink, RowNode rowSink) {
    List<String> columnNames = new ArrayList<>();
    List<ColumnValue> columnValues = new ArrayList<>();
    Map<ColumnRef, StageNode> mappings = rowSink.getDependencies();
    for(ColumnRef columnRef : sink.getTable().getColumns()) {
      columnNames.add(columnRef.getName());
      StageNode mapping = mappings.get(columnRef);
      if(mapping == null) {
        columnValues.add(new ColumnValue(columnRef.getLabel(), null));
      } else {
        columnValues.add(mapping.getColumnValue());
      }
    }
    String table = sink.getTable().getName();
    SqlRenderable insertStatement = statementBuilder.insertInto(table, columnNames).withValues(columnValues);
    return new StatementBatch(SqlCommand.INSERT_INTO, insertStatement, null, sink.getTable(), Collections.emptyMap());
  }

  /**
   * Walks each table's rows in schema order through collectInOrder, then renders one INSERT per
   * row; tables absent from the mapping are skipped.
   */
  public List<StatementBatch> insertStatements(RowMapping mainObject) {
    HashSet<RowNode> seen = new HashSet<>();
    List<RowNode> dependencyOrder = new ArrayList<>();
    List<StatementBatch> statements = new ArrayList<>();
    for(SqlObjectName tableMapping : schema.getTables()) {
      TableSink sink = mainObject.getTableSinks().get(tableMapping);
      if(sink == null) {
        continue;
      }
      for(RowNode rowSink : sink.getRows()) {
        collectInOrder(mainObject, rowSink, dependencyOrder, seen);
      }
    }
    for(RowNode rowSink : dependencyOrder) {
      // A row with no mapped columns produces no INSERT.
      if(rowSink.getDependencies().isEmpty()) {
        continue;
      }
      // The table comes from the row's origin, since collectInOrder pulls in rows of other tables.
      SqlObjectName columnInfo = rowSink.getOrigin().getSink().getTable();
      statements.add(buildInsert(mainObject.getTableSinks().get(columnInfo), rowSink));
    }
    return statements;
  }
}
