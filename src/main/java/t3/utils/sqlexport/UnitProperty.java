/*
 * Names the MigrationUnit properties whose setters fire change events.
 */
package t3.utils.sqlexport;

public enum UnitProperty {
	SourceDatabase,
	SourceCollection,

	TargetDatabase,
	TargetFilePath,

	MongoSchemaMapping,

	IncludeInJob,
	PyloField
}
