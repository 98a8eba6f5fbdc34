/*
 * Immutable set of settings for copying a collection: the source, copy mode, clash policy, target
 * name, and flags for data, headers and opening the result afterwards. The constructor only stores
 * its arguments.
 */
package app.eldanex.gui;

import dbtool.utils.export.CopyMode;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.tree.CollectionInfo;

class CopyRequest {
	final CollectionInfo source;
	final CopyMode mode;
	final ImportConflictMode clashPolicy;
	final String targetName;
	final boolean includeData;
	final boolean includeHeaders;
	final boolean openAfter;

	/**
	 * openAfter comes before includeHeaders in this parameter list, the reverse of the field
	 * order, so callers must pass them in this sequence.
	 */
	CopyRequest(CollectionInfo source, CopyMode mode, ImportConflictMode clashPolicy,
			String targetName, boolean includeData,
			boolean openAfter, boolean includeHeaders) {
		this.source = source;
		this.mode = mode;
		this.clashPolicy = clashPolicy;
		this.targetName = targetName;
		this.includeData = includeData;
		this.openAfter = openAfter;
		this.includeHeaders = includeHeaders;
		// The policy picked here is local only and is not stored
		if (mode == CopyMode.CREATE_NEW_TARGET) {
			ImportConflictMode policy = ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH;
		} else if (mode == CopyMode.REPLACE_TARGET) {
			ImportConflictMode policy = ImportConflictMode.OVERWRITE_EXISTING;
		}
	}
}
