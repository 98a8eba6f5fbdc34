/*
 * Lists where an export can start from, each with a display title, a short description and the
 * license feature that gates it.
 */
package t3.utils.export.wizard.pages.options;

import t3.utils.LicenseFeature;

public enum ExportSource {
	CONNECTION_TREE_ITEM("Connection tree item", "Export items from the connection tree.", LicenseFeature.EXPORT_CONNECTION_TREE_ITEM),
	FIND_QUERY("Find query", "Export the results of a find query.", LicenseFeature.EXPORT_FIND_QUERY),
	/**
	 * Unlike ExportFormat, every constant here names a license feature, so getAppFeature never
	 * returns null.
	 */
	AGGREGATE_QUERY("Aggregation query", "Export the results of an aggregation query.", LicenseFeature.EXPORT_AGGREGATION_QUERY);
	
	private final String descriptionTitle;
	private final String descriptionExtra;
	private final LicenseFeature appFeature;
		
	ExportSource(String descriptionTitle, String descriptionExtra, LicenseFeature feature) {
		this.descriptionTitle = descriptionTitle;
		this.descriptionExtra = descriptionExtra;
		this.appFeature = feature;
	}

	public String getDescriptionTitle() {
		return descriptionTitle;
	}

	public String getDescriptionExtra() {
		return descriptionExtra;
	}

	public LicenseFeature getAppFeature() {
		return appFeature;
	}		
}
