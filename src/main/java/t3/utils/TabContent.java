package t3.utils;

/**
 * The content of a document tab that can be brought up to date and that may hold changes not
 * yet applied or saved.
 */
public interface TabContent
{
	boolean isDirty();

	void setDirty(boolean dirty);

	/**
	 * Brings the tab up to date. Tabs that show data override this to read it again and then
	 * call this, which marks the tab as up to date.
	 */
	default void refresh()
	{
		setDirty(false);
	}

	/** Same as {@link #refresh()}; the window calls it when the tab's source changed. */
	default void reload()
	{
		refresh();
	}
}
