package t3.utils;

/**
 * The answers of the unsaved-changes prompt while a panel with several editors closes.
 */
public class UnsavedChangesCheck
{
	/** No prompt: the changes are dropped. */
	public boolean skip;

	/** Several editors have unsaved changes. */
	public boolean multiple;

	/** The user cancelled closing. */
	public boolean cancelled;
}
