/*
 * Lists the export file formats the wizard offers, each with a display title, a longer description
 * and the license feature that gates it.
 */
package t3.utils.export.wizard.pages.options;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

public enum ExportFormat {
	JSON(				"JSON",
						"Export to a JSON file.",
						LicenseFeature.EXPORT_TO_JSON),
	CSV(				"CSV",
						"Export to a CSV file. It is a general and simple human-readable file format used to store tabular data. It does not store any type information.",
						LicenseFeature.EXPORT_TO_CSV),
	EXCEL(				"Excel",
						"Export to an Excel file.",
						LicenseFeature.EXPORT_TO_EXCEL),
	SQL(				"SQL",
						"Export to a SQL file that can be imported with common SQL tools - for instance, via a SQL command line shell.",
						LicenseFeature.SQL_EXPORT),						
	/**
	 * This is the only constant with no license feature, so getAppFeature returns null for it and
	 * any license lookup must handle null.
	 */
	MONGODUMP(			"BSON - mongodump",
						"Export with mongodump, a binary format that will perform a full export, including indexes and other collection/view metadata. It is\n"
						+ "lossless and supports full restoration of a server, database, collection or view. The export is performed using MongoDB's\n"
						+ "'mongodump' and can be restored by both " + LicenseChecker.getAppName() + " and MongoDB's 'mongorestore' command line tool.\n"
						+ "Note: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export).",
						null),
	COLLECTION(			"To another collection",
						"Export to another collection.",
						LicenseFeature.EXPORT_TO_ANOTHER_COLLECTION);		
	
	private final String descriptionTitle;
	private final String descriptionExtra;
	private final LicenseFeature appFeature;
		
	ExportFormat(String descriptionTitle, String descriptionExtra, LicenseFeature feature) {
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

	/**
	 * Returns null for MONGODUMP and a license feature for every other constant.
	 */
	public LicenseFeature getAppFeature() {
		return appFeature;
	}
	
}
