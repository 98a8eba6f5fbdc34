/*
 * Factory methods that build ExportFeatureFlags for each export context by wiring chosen scope
 * flags to license feature checks. Any flag a method does not set keeps its default supplier,
 * which returns false.
 */
package t3.utils.export.wizard.pages.options;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

public class ExportAvailabilities {
	
	public static ExportFeatureFlags createFindAvailability() {
		ExportFeatureFlags f = new ExportFeatureFlags();
		// The license check runs each time the supplier is called, not when the flags object is
		// created.
		f.currentQueryEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_FIND_QUERY);
		f.entireCollectionEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_ENTIRE_COLLECTION);
		return f;
	}
	
	public static ExportFeatureFlags createAggregateAvailability() {
		ExportFeatureFlags f = new ExportFeatureFlags();
		// Aggregation contexts reuse the entire-collection check but gate the query scope on the
		// aggregation feature instead of the find feature.
		f.entireCollectionEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_ENTIRE_COLLECTION);
		f.currentQueryEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_AGGREGATION_QUERY);
		return f;
	}

	public static ExportFeatureFlags createCursorAvailability() {
		ExportFeatureFlags f = new ExportFeatureFlags();
		f.currentCursorEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_CURRENT_CURSOR);
		return f;
	}
	
	public static ExportFeatureFlags createCursorSelectionAvailability() {
		ExportFeatureFlags f = new ExportFeatureFlags();
		f.currentCursorEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_CURRENT_CURSOR);
		f.selectedDocumentsEnabled = () -> LicenseChecker.hasFeature(LicenseFeature.EXPORT_SELECTED_DOCUMENTS);
		return f;
	}
}
