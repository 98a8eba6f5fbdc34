package t3.utils.export.tree;

import app.utils.docsview.tableview.SortOrder;

/**
 * Maps each sort order to its case number in switch statements.
 *
 */
class SortOrderSwitchMap {

	/**
	 * Indexed by ordinal. Orders that get no assignment below stay 0.
	 */
	static final int[] SORT_ORDER_CASES = new int[SortOrder.values().length];

	static {
		// A constant that is missing at run time is skipped instead of failing class
		// initialization.
		try {
			SORT_ORDER_CASES[SortOrder.Ascending.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			SORT_ORDER_CASES[SortOrder.Natural.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			SORT_ORDER_CASES[SortOrder.Descending.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
