package t3.eldanex.gui.quickstart;

/**
 * The features the quickstart page invites the user to try; QuickstartProgress records the ones
 * tried (the constants are saved by name in the progress file).
 */
public enum QuickstartFeature {
	MAKE_CONNECTION,
	VQB_EXEC,
	AGG_EXEC,
	AI_HELPER,
	SQL_EXEC,
	QUERY_CODE_EXEC,
	COPY_ITEM,
	SEARCH_IN,
	EXPORT_DATA,
	SAVE_QUERY,
	QUERY_EXPLAIN,
	BULK_UPDATE,
	INLINE_DOC_EDIT,
	COLOR_CONNECTION,
	SCHEMA_EXPLORER
}
