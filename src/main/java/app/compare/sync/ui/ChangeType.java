/*
 * Four change-state constants; their declaration order fixes their ordinal() values.
 */
package app.compare.sync.ui;

public enum ChangeType
{
	UNCHANGED,

	INSERTED,

	CHANGED,

	DELETED,
}
