/*
 * Names the configuration keys an export request is set up with.
 */
package t3.utils.sqlexport;

public enum ExportConfigKey {
	SourceConnectionId,
	ExportToServer, 
	TargetConnectionId, 
	TargetDirectoryPath, 
	TargetSqlFormat,
	ExportUnits,
	Pylo
}
