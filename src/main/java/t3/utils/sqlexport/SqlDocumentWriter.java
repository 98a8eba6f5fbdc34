/*
 * Writes mapped documents to a SQL database as statement batches run on one background thread in a
 * session with autocommit off. start connects, applies the database's restrictions to the mapping
 * and may queue drop, create and alter statements; accept queues each document's inserts; finish
 * sends and awaits the last batch; close releases everything. Statements buffer until their text
 * reaches MAX_BATCH_SIZE characters or a flush is forced, and at most one batch runs at a time.
 * Follow-ups of each batch awaited without error collect, newest first, in the list getFollowUps
 * returns.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import app.veltavio.SqlRenderable;
import t3.veltavio.connection.SqlDataSource;
import t3.veltavio.dialect.ComparisonSorter;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionException;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.schema.MappingSettings;
import t3.utils.sqlexport.model.ResourceType;
import t3.utils.sqlexport.model.RowMapping;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.ValidationException;
import t3.utils.transfer.pipeline.sink.ImportContext;

public class SqlDocumentWriter implements DocumentWriter {
  private final SqlDataSource connection;
  private final String schemaName;

  private final CollectionMapping exportSource;

  private ComparisonSorter sqlSession;
  private final SqlRecordSession recordSession;

  private SqlChangeBuilder statementBuilder;
  private final List<SqlRenderable> executedStatements;
  private List<SqlRenderable> pendingStatements;
  private List<SqlRenderable> pendingRollback;
  /**
   * Follow-ups of the batch last submitted, moved into executedStatements once that batch is
   * awaited without error.
   */
  private List<SqlRenderable> pendingUndo;
  private int pendingChars;

  private long rowCount;
  private long execMillis;
  private long statementCount;
  private long affectedRows;
  private final boolean dropExisting;

  /**
   * 96 * 1024 = 98304 characters of SQL text, not bytes or statements.
   */
  private static final int MAX_BATCH_SIZE = 96 * 1024;

  public SqlDocumentWriter(SqlDataSource dataSource, String schemaName, CollectionMapping exportSource, File logFolder, boolean dropExisting, Map secretOptions) {
    this.connection = dataSource;
    this.schemaName = schemaName;
    this.exportSource = exportSource;
    this.executedStatements = new LinkedList<>();
    this.statementBuilder = null;
    this.rowCount = 0L;
    this.execMillis = 0L;
    this.statementCount = 0L;
    this.affectedRows = 0L;
    this.dropExisting = dropExisting;
    this.recordSession = new SqlRecordSession("Export to Database", logFolder, secretOptions);
    // Empty buffers from the start, so close() also works after start() failed to connect.
    resetBuffers();
  }

  @Override
  public CollectionMapping getMongoSchemaMapping() {
    return exportSource;
  }

  @Override
  public ExportStats getStats() {
    return new ExportStats(rowCount, execMillis, statementCount, affectedRows);
  }

  @Override
  public SqlRecordSession getSession() {
    return recordSession;
  }

  @Override
  public List getFollowUps() {
    return executedStatements;
  }

  /**
   * Must run before accept, since it opens the session and builds statementBuilder; prepareTarget
   * runs first so the builder is made after the database-derived settings reach the export context
   * it reads.
   */
  @Override
  public void start() {
    connect();
    sqlSession.setAutoCommit(false);
    resetBuffers();
    prepareTarget();
    initStatementBuilder();
    exportSource.start(recordSession);
    if(dropExisting) {
      DropOption dropOption = exportSource.getDropOption();
      if(!dropOption.equals(DropOption.NO_DROP)) {
        // Drops are queued only when dropExisting is set and the drop option is not NO_DROP;
        // DROP_CASCADE selects cascading drops.
        List<StatementBatch> itemize = statementBuilder.dropTableStatements(dropOption.equals(DropOption.DROP_CASCADE));
        queueStatements(itemize, true);
      }
      List<StatementBatch> itemize = statementBuilder.createTableStatements();
      // Each forced queue call flushes, and each flush awaits the one before, so drops, creates
      // and alters run as separate batches in that order.
      queueStatements(itemize, true);
      itemize = statementBuilder.alterTableStatements();
      queueStatements(itemize, true);
    } else {
      List<StatementBatch> itemize = statementBuilder.createTableStatements();
      itemize = statementBuilder.alterTableStatements();
    }
  }

  private void connect() {
    try {
      sqlSession = connection.acquire();
      sqlSession.useSchema(schemaName);
    } catch(InterruptedException | ConnectionException e) {
      throw new ValidationException(e);
    }
  }

  private void resetBuffers() {
    pendingStatements = new ArrayList<>();
    pendingRollback = new ArrayList<>();
    pendingChars = 0;
    pendingUndo = new ArrayList<>();
  }

  private void prepareTarget() {
    MappingSettings restrictions = SqlRestrictions.create(sqlSession.getDialect().getFormat(), sqlSession.getDatabaseMetaData());
    this.exportSource.getResource().getExportContext().applySettings(restrictions);
    this.exportSource.finishSetup();
  }

  private void initStatementBuilder() {
    ResourceType mapping = this.exportSource.getResource();
    statementBuilder = new SqlChangeBuilder(mapping);
  }

  @Override
  public void accept(DocumentField document, ImportContext record) {
    // Queued without forcing, so inserts go out only once the buffer reaches MAX_BATCH_SIZE or
    // finish flushes.
    RowMapping mainObject = exportSource.mapRecord(recordSession, document);
    queueStatements(statementBuilder.insertStatements(mainObject), false);
    rowCount++;
  }

  /**
   * Writes the last batch and waits for it, so its failure fails the transfer as an earlier
   * batch's does; close then has nothing left to write.
   */
  @Override
  public void finish(ImportContext context) {
    recordSession.getLog().addMessage(rowCount + " document(s) mapped to SQL rows");
    flushBatch(true);
    awaitBatch();
    // The last batch succeeded, so its follow-ups join the front of executedStatements.
    executedStatements.addAll(0, pendingUndo);
    pendingUndo = new ArrayList<>();
  }

  @Override
  public void close() {
    try {
      // After finish both calls find nothing to do; if either throws, the finally block still
      // resets autocommit, releases the connection and closes the record session.
      flushBatch(true);
      awaitBatch();
      batchExecutor.shutdown();
    } finally {
      if(this.sqlSession != null) {
        try {
          sqlSession.setAutoCommit(true);
        } catch(SqlExecutionException sqlException) {
          Logger.error(sqlException, "Could not reset autocommit.");
        }
      }
      if(this.connection != null) {
        try {
          this.connection.release();
        } catch(Exception e) {
          Logger.error(e, "Could not detach SQL connection.");
        }
      }
      if(this.recordSession != null) {
        this.recordSession.close();
      }
    }
  }

  /**
   * Batches since the last commit; read and written only on the executor thread.
   */
  private int batchCount = 0;
  /**
   * Null when no batch is in flight; set by flushBatch and cleared by awaitBatch.
   */
  private Future batchFuture;
  private final ExecutorService batchExecutor = Executors.newSingleThreadExecutor(r -> new NamedThread(r, "SQL Export Batch Executor Thread"));

  /**
   * Does nothing on an empty buffer. Otherwise waits for the previous batch, then submits the
   * buffered statements; the buffers are cleared even when that wait fails.
   */
  private void flushBatch(boolean forceCommit) {
    if(pendingStatements.isEmpty()) {
      return;
    }
    try {
      awaitBatch();
      executedStatements.addAll(0, pendingUndo);
      // Copied because the finally block clears pendingStatements while the task may still be
      // running.
      final List<SqlRenderable> myStatements = new ArrayList<>(pendingStatements);
      batchFuture = batchExecutor.submit(() -> {
        ExportState state = new ExportState(this);
        // retryCount carries the number of statements in the batch, later added to statementCount.
        state.retryCount = myStatements.size();
        long start = System.currentTimeMillis();
        try {
          state.batchSize = sqlSession.executeBatch(myStatements);
        } catch(app.veltavio.SqlExecutionException sqlException) {
          // Stored rather than thrown, so the steps below still run and awaitBatch rethrows it on
          // the caller's thread.
          state.sqlType = sqlException;
        }
        batchCount++;
        // commit after every tenth batch, or right away when forced
        if(forceCommit || batchCount >= 10) {
          sqlSession.commit();
          // A forced commit also restarts the count, so nine unforced batches followed by a forced
          // one commit together.
          batchCount = 0;
        }
        state.sequence = System.currentTimeMillis() - start;
        return state;
      });
      pendingUndo = new ArrayList<>(pendingRollback);
    } catch(SqlExecutionException sqlException) {
      // A failure of the previous batch is logged on one line in the session log before
      // propagating.
      recordSession.getLog().addMessage("SQL Exception: " + sqlException.getMessage().replace("\n", " "));
      throw sqlException;
    } finally {
      pendingStatements.clear();
      pendingRollback.clear();
      pendingChars = 0;
    }
  }

  private void awaitBatch() throws SqlExecutionException {
    if(batchFuture == null) {
      return;
    }
    try {
      // Stats are added even for a failed batch, before its exception is rethrown. Each batch is
      // taken once, so close neither counts nor rethrows a failure finish already reported.
      ExportState state = (ExportState) batchFuture.get();
      batchFuture = null;
      execMillis += state.sequence;
      statementCount += state.retryCount;
      affectedRows += state.batchSize;

      if(state.sqlType != null) {
        throw state.sqlType;
      }
    } catch(java.util.concurrent.ExecutionException e) {
      // Covers anything the task threw itself, outside the executeBatch failure it stores.
      throw new SqlExecutionException("Exception during batch execution.", e);
    } catch(InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new SqlExecutionException("Interrupt during batch execution.", e);
    }
  }

  /**
   * Buffers each statement and puts its follow-up at the front of pendingRollback, so statements A
   * then B with follow-ups a and b leave [b, a]. A statement bringing the text total to
   * MAX_BATCH_SIZE or more flushes at once, mid-list; force then flushes the rest without a forced
   * commit.
   */
  private void queueStatements(List<StatementBatch> batchList, boolean force) {
    for(StatementBatch batchEntry : batchList) {
      SqlRenderable statement = batchEntry.getStatement();
      SqlRenderable rollback = batchEntry.getFollowUp();
      pendingStatements.add(statement);
      if(rollback != null) {
        pendingRollback.add(0, rollback);
      }
      String script = statement.toSqlString();
      pendingChars += script.length();
      if(pendingChars >= MAX_BATCH_SIZE) {
        flushBatch(false);
      }
    }
    if(force) {
      flushBatch(false);
    }
  }
}
