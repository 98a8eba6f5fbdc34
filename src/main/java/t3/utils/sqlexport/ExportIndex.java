/*
 * Records where, in a written script, each table's create statement, each column and each
 * document's first statement per table begin. Each lookup returns null instead of failing when no
 * offsets were recorded or the key is absent.
 */
package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.schema.SqlObjectName;

public class ExportIndex {
	private Map statementOffsets; 		// Map<SqlObjectName, Long>
	private Map columnOffsets; 			// Map<ColumnRef, Long>
	    
	private List rowOffsets; 	// List<Map<SqlObjectName, Long>>

	public ExportIndex(Map statementOffsets, Map columnOffsets, List rowOffsets) {
		this.statementOffsets = statementOffsets;
		this.columnOffsets = columnOffsets;
		this.rowOffsets = rowOffsets;
	}
    
	public Long getStatementOffset(final SqlObjectName tn) {
		if (statementOffsets == null) {
			return null;
		}
		return (Long)statementOffsets.get(tn);
	}

	public Long getColumnOffset(final ColumnRef column) {
		if (columnOffsets == null) {
			return null;
		}
		return (Long)columnOffsets.get(column);
	}

	public Long getUnitOffset(int idx, SqlObjectName name) {
		if (rowOffsets == null) {
			return null;
		}
		// An index outside the list of per-document maps yields null, so callers can probe any
		// index without checking bounds first.
		if (idx < 0) {
			return null;
		} else if (idx >= rowOffsets.size()) {
			return null;
		}

		// The list index is the order in which documents were accepted, so idx 0 is the first
		// exported document.
		return (Long) ((Map/* <SqlObjectName, Long> */)rowOffsets.get(idx)).get(name);
	}
}
