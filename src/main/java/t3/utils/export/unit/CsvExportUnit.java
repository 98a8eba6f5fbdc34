/*
 * Configures a CSV export by holding a CsvOptions object, passing it to a CsvConverter when the
 * file-export pipeline asks for a row exporter, and saving or restoring it under the "csvOptions"
 * key.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.transfer.io.tasks.formats.ArrayValue;
import t3.utils.transfer.io.tasks.formats.CsvConverter;

public class CsvExportUnit extends FileExportUnit {
	
	/**
	 * Default options used by the no-argument constructor, which the factory calls before setting
	 * a source.
	 */
	private CsvOptions csvOptions = new CsvOptions();
	
	
	public CsvExportUnit() {
		super(ExportFormat.CSV);
	}
	
	
	public CsvExportUnit(UUID id, ExportSource source, ExportSelection selection, boolean dataMaskingEnabled, String dataMaskingUnit, CsvOptions csvOptions, boolean isEnabled) {
		super(id, source, selection, dataMaskingEnabled, dataMaskingUnit, ExportFormat.CSV, isEnabled);
		this.csvOptions = csvOptions;
	}
	
	
	/**
	 * Each call builds a new converter, but every converter shares this unit's options object.
	 */
	@Override
	public ArrayValue createExporter() {
		return new CsvConverter(csvOptions);
	}
	
	
	@Override
	public String getFileExtension() {
		return ".csv";
	}
	
	
	public CsvOptions getCsvOptions() {
		return csvOptions;
	}
	
	
	public void setCsvOptions(CsvOptions csvOptions) {
		this.csvOptions = csvOptions;
	}
	
	
	@Override
	protected Document getUnitSpecificDetails() {
		return null;
	}
	
	
	@Override
	public Map toMap() {
		Map config = super.toMap();
		// Adds the options under "csvOptions" next to the base fields; fromMap reads the same key
		// back.
		config.put("csvOptions", csvOptions.toMap());
		return config;
	}
	
	
	/**
	 * Expects value to hold a "csvOptions" map written by toMap.
	 */
	public static CsvExportUnit fromMap(UUID id, ExportSource source, ExportSelection selection, boolean dataMaskingEnabled, String dataMaskingUnit, Map value, boolean isEnabled) {
		return new CsvExportUnit(id, source, selection, dataMaskingEnabled, dataMaskingUnit, CsvOptions.fromMap((Map) value.get("csvOptions")), isEnabled);
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CsvExportUnit that = (CsvExportUnit) o;
		// Two units are equal only if the base fields and the CSV options match.
		return Objects.equals(csvOptions, that.csvOptions);
	}
	
	
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), csvOptions);
	}
	
	
}
