/*
 * Configures a JSON file export: it keeps the JSON dialect, whether documents are wrapped in an
 * array, and whether commas separate them, and hands these to a JsonExporter through
 * createExporter. Two ExportFormat types meet here: the imported dbtool enum is the JSON dialect,
 * while the wizard enum marking this unit as JSON is written with its full name. toMap stores the
 * three settings, and restore reads them back; ExportUnit.fromMap calls restore for the JSON
 * format.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import dbtool.utils.export.ExportFormat;
import t3.utils.export.formatoptions.ColumnNode;
import t3.utils.export.source.ExportSource;
import t3.utils.export.selection.ExportSelection;
import t3.utils.transfer.io.tasks.formats.ArrayValue;
import t3.utils.pylo.data.sink.writers.JsonExporter;

public class JsonExportUnit extends FileExportUnit
{

	/**
	 * The dialect default for the no-argument constructor; toMap stores its name() and restore
	 * maps it back with valueOf.
	 */
	private ExportFormat jsonFormat = ExportFormat.JSON_MONGO_SHELL;
	private boolean exportAsArray = false;
	private boolean commasBetweenDocuments = false;

	public JsonExportUnit()
	{
		super(t3.utils.export.wizard.pages.options.ExportFormat.JSON);
	}

	public JsonExportUnit(UUID uniqueId, ExportSource source, ExportSelection target, boolean isIncrementalExecutionEnabled,
						  String pyloFieldName, ExportFormat jsonFormat, boolean exportAsArray, boolean commasBetweenDocuments,
						  boolean dataMaskingEnabled)
	{
		super(uniqueId, source, target, isIncrementalExecutionEnabled, pyloFieldName, t3.utils.export.wizard.pages.options.ExportFormat.JSON, dataMaskingEnabled);
		this.jsonFormat = jsonFormat;
		this.exportAsArray = exportAsArray;
		this.commasBetweenDocuments = commasBetweenDocuments;
	}

	public ExportFormat getJsonFormat()
	{
		return this.jsonFormat;
	}

	public void setJsonFormat(ExportFormat jsonFormat)
	{
		this.jsonFormat = jsonFormat;
	}

	public boolean isExportAsArray()
	{
		return this.exportAsArray;
	}

	public void setExportAsArray(boolean exportAsArray)
	{
		this.exportAsArray = exportAsArray;
	}

	public boolean isCommasBetweenDocuments()
	{
		return this.commasBetweenDocuments;
	}

	public void setCommasBetweenDocuments(boolean commasBetweenDocuments)
	{
		this.commasBetweenDocuments = commasBetweenDocuments;
	}

	@Override
	public ArrayValue createExporter()
	{
		// Each call builds a fresh options node from the current settings, so later setter calls
		// do not reach an exporter that was already created.
		ColumnNode formatOptions = new ColumnNode(this.jsonFormat);
		formatOptions.exportAsArray = this.exportAsArray;
		formatOptions.commasBetweenDocuments = this.commasBetweenDocuments;
		return new JsonExporter(formatOptions);
	}

	@Override
	public String getFileExtension()
	{
		return ".json";
	}

	@Override
	public Document getUnitSpecificDetails()
	{
		final Document tmp = new Document();
		// The summary shows the dialect's userFriendlyString, while toMap stores the constant name
		// that restore feeds to valueOf.
		tmp.append("jsonFormat", this.jsonFormat.userFriendlyString);
		return tmp;
	}

	@Override
	public Map toMap()
	{
		Map map = super.toMap();
		map.put("jsonFormat", this.jsonFormat.name());
		map.put("exportAsArray", this.exportAsArray);
		map.put("commasBetweenDocuments", this.commasBetweenDocuments);
		return map;
	}

	public static JsonExportUnit restore(UUID uniqueId, ExportSource source, ExportSelection target, boolean isIncrementalExecutionEnabled,
										 String pyloFieldName, Map map, boolean dataMaskingEnabled)
	{
		final ExportFormat jsonFormat = ExportFormat.valueOf((String)map.get("jsonFormat"));
		// The unboxing casts and valueOf throw when a key is missing, so the map must carry all
		// three keys as toMap writes them.
		final boolean exportAsArray = (boolean)map.get("exportAsArray");
		final boolean commasBetweenDocuments = (boolean)map.get("commasBetweenDocuments");
		return new JsonExportUnit(uniqueId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
				jsonFormat, exportAsArray, commasBetweenDocuments, dataMaskingEnabled);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		JsonExportUnit that = (JsonExportUnit)o;
		// Two JSON units are equal only when the base fields and all three JSON settings match;
		// hashCode mixes the same three settings in.
		return this.exportAsArray == that.exportAsArray && this.commasBetweenDocuments == that.commasBetweenDocuments && this.jsonFormat == that.jsonFormat;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), this.jsonFormat, this.exportAsArray, this.commasBetweenDocuments);
	}
}
