/*
 * Writes a collection export as a SQL script. start opens the output, prepares and binds the
 * mapping, and optionally writes drop, create and alter statements. accept then maps each document
 * to insert statements and writes them after an id comment, and close shuts the script and the
 * session. Calls must run start first, then accept once per document, then finish and close. When
 * offsets are recorded, the character positions of each table's create statement, each of its
 * columns and each document's first insert per table are collected for getResult. Counters for
 * documents, statements, bytes and write time feed getStats.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.SqlRenderable;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RowMapping;
import t3.utils.sqlexport.schema.SqlObjectName;
import t3.utils.transfer.ValidationException;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.shell.support.io.text.FileTextWriter;
import t3.utils.shell.support.io.text.TextWriter;

public class FileDocumentWriter implements DocumentWriter {

	private final TextWriter output;
	/**
	 * Created only in openWriter, so every method that writes needs start to have run first.
	 */
	private ScriptWriter writer;
	private final CollectionMapping mongoSchemaMapping;
	/**
	 * When false, the three offset collections stay null, and the ExportIndex built from them
	 * answers null to every lookup.
	 */
	private final boolean recordOffsets;
	private final boolean prepareMapping;
	private final SqlRecordSession session;
	private final SqlChangeBuilder sqlBuilder;
	private final List /* <SqlRenderable> */ followUps;
	private Map/* <SqlObjectName, Long> */ statementOffsets;
	private Map/* <ColumnRef, Long> */ columnOffsets;
	private List/* <Map<SqlObjectName, Long>> */ rowOffsets;

	private long rowCount;
	private long elapsedMillis;
	private long statementCount;
	private long byteCount;

	private final boolean includeSchema;

	/**
	 * The label becomes the output path. Offsets are not recorded and the mapping is prepared on
	 * start; the file argument is handed to the session as its folder.
	 */
	public FileDocumentWriter(final String label, final CollectionMapping mongoSchemaMapping, 
			final File file, final boolean includeSchema, Map options) {
		this(new FileTextWriter(Paths.get(label)), mongoSchemaMapping, false, true, file, includeSchema, options);
	}
    
	public FileDocumentWriter(final TextWriter writer, final CollectionMapping mongoSchemaMapping,
			final boolean recordOffsets, final boolean prepareMapping, final File folder, 
			final boolean includeSchema, Map options) {

		this.output = writer;
		this.mongoSchemaMapping = mongoSchemaMapping;
		final t3.utils.sqlexport.model.ResourceType schema = mongoSchemaMapping.getSqlSchema();
		// The builder turns the mapping's SQL schema into every drop, create, alter and insert
		// statement this writer emits.
		this.sqlBuilder = new SqlChangeBuilder(schema);
		this.followUps = new LinkedList();

		this.recordOffsets = recordOffsets;
		this.session = new SqlRecordSession("Export to Script", folder, options);
		this.rowCount = 0;
		this.elapsedMillis = 0;
		this.statementCount = 0;
		this.byteCount = 0;

		this.prepareMapping = prepareMapping;
		this.includeSchema = includeSchema;
	}

	@Override
	public CollectionMapping getMongoSchemaMapping() {
		return this.mongoSchemaMapping;
	}

	@Override
	public ExportStats getStats() {
		// Builds a new snapshot on each call, so later accepts do not change stats that were
		// already returned.
		return new ExportStats(this.rowCount, this.elapsedMillis, this.statementCount, this.byteCount);
	}

	@Override
	public SqlRecordSession getSession() {
		return this.session;
	}

	@Override
	public List getFollowUps() {
		return this.followUps;
	}

	public ExportIndex getResult() {
		return new ExportIndex(this.statementOffsets, this.columnOffsets, this.rowOffsets);
	}
    
	@Override
	public void start() {
		// The output must be open before anything below writes, including the schema statements.
		openWriter();

		if (recordOffsets) {
			statementOffsets = new HashMap();		/* <SqlObjectName, Long> */
			columnOffsets = new HashMap();
			rowOffsets = new ArrayList(); 			/* Map<SqlObjectName, Long> */
		}

		//
		// preparation
		//
            
		if (this.prepareMapping) {
			// Preparation, when enabled, runs before the session is bound, so the bound mapping is
			// already prepared.
			mongoSchemaMapping.prepare();
		}
		mongoSchemaMapping.bindSession(this.session);

		//
		// schema creation
		//
            
		try {

			final DropOption dropType = this.mongoSchemaMapping.getDropOption();
			if (this.includeSchema) {
				// 1. drop tables
				if (!dropType.equals(DropOption.NO_DROP)) {
					final List /* <StatementBatch> */ dtStmts = sqlBuilder.dropTableStatements(dropType.equals(DropOption.DROP_CASCADE));
					for (StatementBatch stmtBatch : (List<StatementBatch>) dtStmts) {
						writer.writeStatement(stmtBatch.getStatement().toSqlString());
					}
				}

				// 2. create tables
				final List /* <StatementBatch> */ctStmts = sqlBuilder.createTableStatements();
				for (StatementBatch stmtBatch : (List<StatementBatch>) ctStmts) {
					String stmt = stmtBatch.getStatement().toSqlString();
					if (recordOffsets) {
						// Positions are taken before the statement is written, so they point at
						// its first character. A column's offset is relative to the statement
						// start; for example, position 120 plus a column offset of 15 is stored as
						// 135.
						statementOffsets.put(stmtBatch.getSqlType(), writer.position);

						Map offsetMap = stmtBatch.getOffsets();
						for (ColumnRef cr : (Set<ColumnRef>)offsetMap.keySet()) {
							columnOffsets.put(cr, writer.position + (Integer)offsetMap.get(cr));
						}
					}

					writer.writeStatement(stmt);
					final SqlRenderable followUp = stmtBatch.getFollowUp();
					if (followUp != null) {
						// Each follow-up is inserted at the front, so they end up in reverse
						// order. Create follow-ups for tables A then B give [B, A], and alter
						// follow-ups later go in front of both.
						followUps.add(0, followUp);
					}
				}

				// 3. alter tables
				final List /* <StatementBatch> */ aftmStmts = sqlBuilder.alterTableStatements();
				for (StatementBatch stmtBatch : (List<StatementBatch>) aftmStmts) {
					writer.writeStatement(stmtBatch.getStatement().toSqlString());

					final SqlRenderable followUp = stmtBatch.getFollowUp();
					if (followUp != null) {
						followUps.add(0, followUp);
					}
				}
			} else {
				// With the schema excluded, the builder is still asked for create and alter
				// statements, but nothing is written and no follow-ups are collected.
				sqlBuilder.createTableStatements();
				sqlBuilder.alterTableStatements();
			}

		} catch (IOException e) {
			// IOExceptions are rethrown as unchecked ValidationException, here and in accept and
			// close.
			throw new ValidationException(e);
		}
	}
    
	private void openWriter() {
		try {
			this.output.open();
		} catch (IOException e) {
			throw new ValidationException(e);
		}
		writer = new ScriptWriter(this.output);
	}

	@Override
	public void accept(DocumentField document, ImportContext command) {
		try {
			final RowMapping rm = this.mongoSchemaMapping.mapDocument(
				this.session,
				document
			);

			// The blank line and the id comment advance the writer position, so the recorded
			// offsets below land after them.
			writer.writeNewline();
			writer.writeStatement("-- { _id: " + document.getSelfValue() + " }");

			final List /* <StatementBatch> */ iStmts = sqlBuilder.insertStatements(rm);

			Map offsets = null;
			if (recordOffsets) {
				// One fresh map per document; it is appended to rowOffsets after all its
				// statements are written.
				offsets = new HashMap();		// Map<SqlObjectName, Long>
			}

			// Only the writing loop is timed; mapping the document and building the statements are
			// excluded from elapsedMillis.
			final long tm = System.currentTimeMillis();
			for (StatementBatch stmtBatch : (List<StatementBatch>) iStmts) {
				if (recordOffsets) {
					SqlObjectName tn = stmtBatch.getSqlType();
					if (offsets != null) {
						// putIfAbsent keeps the first statement per table for this document. Two
						// inserts into table A at positions 100 and 150 record A as 100.
						offsets.putIfAbsent(tn, writer.position);
					}
				}
					
				String stmt = stmtBatch.getStatement().toSqlString();
				writer.writeStatement(stmt);
				statementCount++;

				// Bytes come from the platform default charset and count only the statement text,
				// without the ";" and newline. An ASCII statement of 24 chars adds 24.
				this.byteCount += stmt.getBytes().length;
			}
			this.elapsedMillis += System.currentTimeMillis() - tm;
			// Counts documents, not SQL rows, however many inserts one document produced.
			rowCount++;

			if (recordOffsets) {
				// The list stays parallel to accept calls, which is what ExportIndex.getUnitOffset
				// indexes by.
				rowOffsets.add(offsets);
			}
		} catch (IOException e) {
			throw new ValidationException(e);
		}
	}

	/** The script is complete once close has flushed and closed it. */
	@Override
	public void finish(ImportContext context) {
		// Only logs totals; flushing and closing the output happens in close.
		session.getLog().addMessage(rowCount + " document(s) written as " + statementCount + " statement(s)");
	}

	@Override
	public void close() {
		try {
			// The script is closed before the session; an IOException from either is rethrown as
			// ValidationException.
			writer.close();
			session.close();
		} catch (IOException e) {
			throw new ValidationException(e);
		}
	}
}
