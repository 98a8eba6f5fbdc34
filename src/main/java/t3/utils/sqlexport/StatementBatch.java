/*
 * Carries one generated SQL statement with its kind, target table name, an optional follow-up
 * statement and per-column character offsets within the statement text.
 */
package t3.utils.sqlexport;

import java.util.Map;

import app.veltavio.SqlRenderable;
import t3.utils.sqlexport.schema.SqlObjectName;

public class StatementBatch {

	private SqlCommand kind;
	private SqlObjectName sqlType;
	private SqlRenderable statement;
	private SqlRenderable followUp;
	/**
	 * Offsets count from the statement start. FileDocumentWriter adds the script position to them,
	 * and does so only for create statements.
	 */
	private Map/* <ColumnRef, Integer> */ offsets;
	    
	public StatementBatch(final SqlCommand kind, final SqlRenderable sql, final SqlRenderable followUp, final SqlObjectName sqlType, Map offsets) {
		this.kind = kind;
		this.sqlType = sqlType;
		this.statement = sql;
		this.offsets = offsets;
		this.followUp = followUp;
	}

	public SqlCommand getKind() {
		return kind;
	}

	public SqlObjectName getSqlType() {
		return sqlType;
	}

	public SqlRenderable getStatement() {
		return this.statement;
	}

	public SqlRenderable getFollowUp() {
		return this.followUp;
	}
	    
	public Map getOffsets() {
		return this.offsets;
	}
}
