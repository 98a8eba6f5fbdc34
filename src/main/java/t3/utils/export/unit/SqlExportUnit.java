/*
 * Configures an SQL export by holding SqlOptions, building an SQL converter labelled with the
 * source's type and path, and saving or restoring the options under the "sqlOptions" key.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.transfer.io.tasks.formats.ArrayValue;
import t3.utils.transfer.io.tasks.formats.Command;

public class SqlExportUnit extends FileExportUnit {
	
	/**
	 * Set in both constructors; the factory fills in its table name after calling the no-argument
	 * constructor.
	 */
	private SqlOptions sqlOptions;
	
	
	public SqlExportUnit() {
		super(ExportFormat.SQL);
		// Starts with default options, so getSqlOptions never returns null for a unit built this
		// way.
		sqlOptions = new SqlOptions();
	}
	
	
	public SqlExportUnit(UUID id, ExportSource source, ExportSelection selection, boolean isDataMaskingEnabled, String dataMaskingUnit, SqlOptions sqlOptions, boolean isEnabled) {
		super(id, source, selection, isDataMaskingEnabled, dataMaskingUnit, ExportFormat.SQL, isEnabled);
		this.sqlOptions = sqlOptions;
	}
	
	
	public SqlOptions getSqlOptions() {
		return sqlOptions;
	}
	
	
	public void setSqlOptions(SqlOptions sqlOptions) {
		this.sqlOptions = sqlOptions;
	}
	
	
	@Override
	public ArrayValue createExporter() {
		// The label is the source's type label and path label joined by ": ", read from the
		// current source each time this is called.
		return new Command(getSource().getTypeLabel() + ": " + getSource().getPathLabel(), sqlOptions);
	}
	
	
	@Override
	public String getFileExtension() {
		return ".sql";
	}
	
	
	@Override
	protected Document getUnitSpecificDetails() {
		return null;
	}
	
	
	@Override
	public Map toMap() {
		Map details = super.toMap();
		// Adds the options under "sqlOptions" next to the base fields; fromMap reads the same key
		// back.
		details.put("sqlOptions", sqlOptions.toMap());
		return details;
	}
	
	
	/**
	 * Expects value to hold a "sqlOptions" map written by toMap.
	 */
	public static SqlExportUnit fromMap(UUID id, ExportSource source, ExportSelection selection, boolean isDataMaskingEnabled, String dataMaskingUnit, Map value, boolean isEnabled) {
		return new SqlExportUnit(id, source, selection, isDataMaskingEnabled, dataMaskingUnit, SqlOptions.fromMap((Map) value.get("sqlOptions")), isEnabled);
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		SqlExportUnit that = (SqlExportUnit) o;
		// Two units are equal only if the base fields and the SQL options match.
		return Objects.equals(sqlOptions, that.sqlOptions);
	}
	
	
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), sqlOptions);
	}
	
}
