package app.compare.sync.ui;

/**
 * The entries a {@link DifferenceLegendDialog} can explain.
 */
public enum LegendItem
{
	DIFFERING,
	SOURCE_ONLY,
	TARGET_ONLY,
	MATCH_FIELDS,
	FIELDS_EXCLUDED,
	NO_DIFF
}
