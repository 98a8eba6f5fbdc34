package t3.utils;

/**
 * A view the refresh button of the main window can refresh.
 */
public interface Refreshable
{
	void refresh();
}
