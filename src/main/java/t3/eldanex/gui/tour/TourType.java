/*
 * Names each feature tour; FeatureTour.close logs it with per-step durations.
 */
package t3.eldanex.gui.tour;

public enum TourType {
	COLLECTION,
	INTELLISHELL,
	SQL,
	AGGREGATION,

}
