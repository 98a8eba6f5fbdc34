package t3.utils;

/**
 * A panel that asks about the unsaved changes of its editors before it closes.
 */
public interface UnsavedChangesHandler
{
	void apply(UnsavedChangesCheck check);
}
