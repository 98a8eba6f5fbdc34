/*
 * Configures a mongodump-style export: the unit holds a dump layout (a BSON folder or an archive)
 * and a map of extra tool flags, and exportDump turns its source, target and these settings into a
 * DataSource that pairs the dump tool, the connection and a full option list. buildDumpOptions
 * first adds the database, collection and query flags taken from the source, then exportDump
 * appends the output flag and the extra flags. toMap and fromMap persist the format and only the
 * names of the extra flags. equals and hashCode cover both fields on top of the base unit's.
 */
package t3.utils.export.unit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import db.tools.MongoDump;
import db.tools.MongoToolOption;
import db.tools.ToolResolver;
import t3.utils.BinaryTypeNames;
import app.utils.connman.Connection3;
import dbtool.utils.export.DumpFormat;
import dbtool.utils.export.FileDataSource;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.transfer.ExportTargetResolver;
import t3.utils.transfer.io.tasks.DataSource;

public class BsonExportUnit extends ExportUnit {
	/**
	 * Decides which output flag exportDump passes (OUT for BSON_FOLDER, ARCHIVE otherwise), the
	 * file extension and the result of isSourceFileBased.
	 */
	private DumpFormat exportFormat;
	/**
	 * Maps each extra tool flag to its value; each entry becomes one flag in exportDump, and flags
	 * added through addOption carry a null value.
	 */
	private Map<MongoToolOption, String> otherOptions = new HashMap<>();
	
	/**
	 * A new unit starts as a BSON folder dump with the GZIP flag already switched on.
	 */
	public BsonExportUnit() {
		super(ExportFormat.MONGODUMP);
		setExportFormat(DumpFormat.BSON_FOLDER);
		addOption(MongoToolOption.GZIP);
	}
	
	/**
	 * The given map is held as passed, not copied, so later addOption and removeOption calls
	 * change the caller's map too.
	 */
	public BsonExportUnit(UUID id, ExportSource source, ExportSelection selection, DumpFormat exportFormat, Map otherOptions) {
		super(id, source, selection, false, null, ExportFormat.MONGODUMP, false);
		this.exportFormat = exportFormat;
		this.otherOptions = otherOptions;
	}
	
	/**
	 * Builds the dump command in order: source-derived flags, then the output flag, then the extra
	 * flags; the target directory is created before returning, but the tool itself is not run
	 * here.
	 */
	public DataSource exportDump(ToolResolver toolResolver, ExportTargetResolver targetResolver) throws Exception {
		// Throws ClassCastException if the unit's source is not a SerializableExportSource.
		SerializableExportSource serializableExportSource = (SerializableExportSource) getSource();
		Connection3 connection = serializableExportSource.getConnection();
		MongoDump mongoDump = MongoDump.fromConnection(connection, toolResolver);
		FormatOptions formatOptions = buildDumpOptions(serializableExportSource, mongoDump);
		
		Path outputPath = targetResolver.resolveOutputPath((FileDataSource) getTarget().getContainerSelection());
		// The resolved path goes through the inherited exportToPath, and the path it returns is
		// the one handed to the tool.
		outputPath = exportToPath(outputPath);
		// A folder dump writes to the path given by OUT; any other format, such as BSON_ARCHIVE,
		// writes a single archive file given by ARCHIVE.
		formatOptions.add(mongoDump.flagOption(exportFormat == DumpFormat.BSON_FOLDER ? MongoToolOption.OUT : MongoToolOption.ARCHIVE, outputPath.toString()));
		
		// Creates the parent directories so the tool has somewhere to write.
		outputPath.getParent().toFile().mkdirs();
		
		// Extra flags come after the output flag; with the default settings this adds GZIP with a
		// null value.
		getOtherOptions().entrySet().stream()
				.map(entry -> mongoDump.flagOption(entry.getKey(), entry.getValue()))
				.forEach(formatOptions::add);
		
		return new DataSource(mongoDump, connection, formatOptions);
	}
	
	/**
	 * Only non-null source fields become flags, so a source with a database but no collection
	 * dumps the whole database.
	 */
	private static FormatOptions buildDumpOptions(SerializableExportSource serializableExportSource, MongoDump mongoDump) throws Exception {
		FormatOptions dumpOptions = new FormatOptions();
		
		String database = serializableExportSource.getDatabaseName();
		if(database != null) {
			dumpOptions.add(mongoDump.flagOption(MongoToolOption.DATABASE, database));
		}
		String collection = serializableExportSource.getCollectionName();
		if(collection != null) {
			dumpOptions.add(mongoDump.flagOption(MongoToolOption.COLLECTION, collection));
		}
		String rawQuery = serializableExportSource.getRawQuery();
		File queryFile = null;
		if(rawQuery != null) {
			// the query is handed to the tool through a temporary file when the tool supports it
			if(mongoDump.supportsOption(MongoToolOption.QUERY_FILE.getFlag())) {
				try {
					queryFile = BinaryTypeNames.writeTempFile(rawQuery, "mongodump_query_", ".json");
					// The tool reads this file after this method returns, so it is only removed
					// when the JVM exits.
					queryFile.deleteOnExit();
				}
				catch (Exception e) {
					// On a failure, any file that was created is deleted; a failed delete is
					// logged and does not replace the original exception, which is rethrown.
					try {
						if (queryFile != null) {
							Files.delete(queryFile.toPath());
							Logger.debug("Deleted temporary {0}: {1}", MongoToolOption.QUERY_FILE.getFlag(), queryFile);
						}
					} catch (Exception ignored) {
						Logger.warn(ignored, "Failed to delete temporary {0}: {1}", MongoToolOption.QUERY_FILE.getFlag(), queryFile);
					}
					throw e;
				}
			}
			// queryFile stays null when the tool lacks the flag, and then no query option is
			// passed
			if(queryFile != null) {
				dumpOptions.add(mongoDump.flagOption(MongoToolOption.QUERY_FILE, queryFile.getAbsolutePath()));
			}
		}
		
		return dumpOptions;
	}
	
	@Override
	public String getFileExtension() {
		// Only the archive format gets a file extension, ".agz"; a folder dump gets the empty
		// string.
		return exportFormat == DumpFormat.BSON_ARCHIVE ? ".agz" : "";
	}
	
	public DumpFormat getExportFormat() {
		return exportFormat;
	}
	
	public void setExportFormat(DumpFormat exportFormat) {
		this.exportFormat = exportFormat;
	}
	
	@Override
	public boolean isSourceFileBased() {
		// Returns true for every format other than BSON_FOLDER.
		return exportFormat != DumpFormat.BSON_FOLDER;
	}
	
	public Map<MongoToolOption, String> getOtherOptions() {
		return otherOptions;
	}
	
	/**
	 * Enables a flag with no value; adding the same flag twice leaves one entry.
	 */
	public void addOption(MongoToolOption option) {
		otherOptions.put(option, null);
	}
	
	public void removeOption(MongoToolOption option) {
		otherOptions.remove(option);
	}
	
	@Override
	protected Document getUnitSpecificDetails() {
		return null;
	}
	
	@Override
	public Map toMap() {
		Map config = super.toMap();
		config.put("exportFormat", exportFormat.name());
		// Only the flag names are stored, so any flag values are dropped.
		config.put("otherOptions", getOtherOptions().keySet().stream()
				.map(Enum::name)
				.collect(Collectors.toList()));
		return config;
	}
	
	/**
	 * Rebuilds every flag with a null value, the same form addOption produces; an unknown format
	 * or flag name makes valueOf throw IllegalArgumentException.
	 */
	public static BsonExportUnit fromMap(UUID id, ExportSource source, ExportSelection selection, Map value) {
		DumpFormat exportFormat = DumpFormat.valueOf((String) value.get("exportFormat"));
		Map otherOptions = new HashMap<>();
		for(String option : (List<String>) value.get("otherOptions")) {
			otherOptions.put(MongoToolOption.valueOf(option), null);
		}
		return new BsonExportUnit(id, source, selection, exportFormat, otherOptions);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		BsonExportUnit that = (BsonExportUnit) o;
		return exportFormat == that.exportFormat &&
		       Objects.equals(otherOptions, that.otherOptions);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), exportFormat, otherOptions);
	}
}
