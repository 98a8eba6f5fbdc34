package t3.utils;

/**
 * The content of a tab that may keep its tab from closing.
 */
public interface TabCloseHandler
{
	/**
	 * Asks about unsaved changes; sets {@link CloseRequest#vetoed} to keep the tab open.
	 */
	void onClose(CloseRequest request);
}
