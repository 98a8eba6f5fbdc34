/*
 * Builds a default export unit for a chosen format and attaches the given source to it. The SQL
 * unit also takes its table name from the source, and the collection unit also gets a target
 * collection derived from the source.
 */
package t3.utils.export.unit;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;

public class ExportUnitFactory {
	
	/**
	 * Any format with no case below falls through to the exception at the end.
	 */
	public static ExportUnit createUnit(ExportSource source, ExportFormat exportFormat) {
		switch (exportFormat) {
			case JSON:
				JsonExportUnit jsonUnit = new JsonExportUnit();
				jsonUnit.setSource(source);
				return jsonUnit;
			
			case CSV:
				CsvExportUnit csvUnit = new CsvExportUnit();
				csvUnit.setSource(source);
				return csvUnit;
			
			case EXCEL:
				DocumentExportUnit excelUnit = new DocumentExportUnit();
				excelUnit.setSource(source);
				return excelUnit;
			
			case MONGODUMP:
				BsonExportUnit bsonUnit = new BsonExportUnit();
				bsonUnit.setSource(source);
				return bsonUnit;
			
			case SQL:
				SqlExportUnit sqlUnit = new SqlExportUnit();
				sqlUnit.setSource(source);
				SqlOptions sqlOptions = sqlUnit.getSqlOptions();
				// The SQL table name defaults to the source's table name.
				sqlOptions.tableName = source.getTableName();
				return sqlUnit;
			
			case COLLECTION:
				CollectionExportUnit collectionUnit = new CollectionExportUnit();
				collectionUnit.setSource(source);
				// The target stays on the same connection and database, named after the source
				// collection with "_exported" appended, so "orders" becomes "orders_exported".
				collectionUnit.setTarget(new ExportSelection(new CollectionSelection(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName() + "_exported")));
				return collectionUnit;
		}
		// Reached only for formats this switch does not handle.
		throw new IllegalStateException("Export unit creation for " + exportFormat + " undefined.");
	}
	
}
