package t3.utils;

/**
 * A view that shows a script file.
 */
public interface ScriptView
{
	ViewType getViewType();

	/**
	 * Loads the file into the view.
	 */
	void openFile(String path) throws Exception;
}
