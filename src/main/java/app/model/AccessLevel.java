/*
 * Access levels that a SharedResource can carry in its access field.
 */
package app.model;

public enum AccessLevel {
	NONE,
	VIEW_ONLY,
	RESTRICTED
}
